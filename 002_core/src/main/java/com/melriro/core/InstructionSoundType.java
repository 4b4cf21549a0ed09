/*
 * Lists the instruction sounds, with each constant holding the file name of its sound and a
 * finished flag. getFilename and getSoundPath both return that name, and getTrackingCategory
 * always returns null. Enum constants exist once per process, so every user of a constant shares
 * its finished flag.
 */
package com.melriro.core;

/**
 * Enum for all possible instruction during the tutorial/call to action..etc
 */
public enum  InstructionSoundType implements ISoundType {
    // the constructor argument is the name of the sound file
    BARCODE("scan_the_qr_code"),
    CALIBRATION("calibration_instructions"),
    ANALYZE("position_glasses_midway_instruction"),
    BARCODE_SUCCESS("great_synced_well_done"),

    SPLASH_WELCOME("welcome_to_glasseson"),
    SPLASH_TAP("ready_tap_to_continue"),
    SPLASH_COPYGLASS("lets_figure_out"),
    TUTORIAL_CALIBRATE1("exact_size_of_screen"),
    TUTORIAL_CALIBRATE2("all_cards_same_size"),
    CALIBRATE_GREAT("calibrate_great"),
    TUTORIAL_VIDEO_CALIBRATE1("you_will_be_asked_card"),
    TUTORIAL_VIDEO_CALIBRATE2("make_sure_dots_are_visible"),
    TUTORIAL_VIDEO_CALIBRATE3("get_a_card_and_next"),
    TUTORIAL_ANALYZE1("now_the_lens_check"),
    TUTORIAL_ANALYZE2("tap_next_when_ready"),
    TILT_PROCESS("analyze_process_results"),
    RESULT_CREATE("here_are_your_glasses_details"),
    RESULT_PROCEED_PD("tap_last_step_fit_to_eyes"),
    RESULT_GOODBYE("goodbye"),
    ANALYZE_TILT("tilt_instruction_general"),
    PD_INSTRUCTION("full_pd"),
    PD_BRILIANT("thats_it_you_did_brilliantly"),
    PD_TUTORIAL("pd_video_tutorial_1"),
    FULL_RESULT("here_are_your_full_results"),
    PUT_GLASSES_BACK("please_put_your_glasses_back"),
    ANALYZE_PERFECT("perfect"),
    ANALYZE_PERFECT_SPINNER("perfect_you_may"),
    TILT_ERROR_VIDEO("tilt_video_tutorial_instructions"),
    TILT_ERROR_INSTRUCTION("tilt_error_text_instructions_general"),
    PD_TEXT_TUTORIAL("pd_text_tutorial"),
    PD_VIDEO_TUTORIAL("pd_video_tutorial"),
    UNSUPPORTED_PHONE_MODEL("phone_model_unsupported"),
    CAN_WE_HELP("can_we_help"),
    OUt_OF_SYNC ("out_of_sync");


    private String soundPath;
    /**
     * Starts false and is only ever set to true, by completeSound. Nothing here resets it, so once
     * a sound is completed it stays completed for the rest of the process.
     */
    private boolean finished = false;

    /**
     * The names passed here carry no extension.
     */
    InstructionSoundType(String soundPath) {
        this.soundPath = soundPath;
    }

    public String getFilename() {
        return soundPath;
    }
    public String getSoundPath(){return soundPath;}


    /**
     * No constant has a tracking category, so callers get null for all of them.
     */
    public AnalyticsTrackingCategory getTrackingCategory() {
        return null;
    }

    public boolean isFinished() {
        return finished;
    }

    public void completeSound() {
        this.finished = true;
    }

}
