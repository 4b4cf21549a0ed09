/*
 * Holds the current list of server-sent actions in a process-wide instance and runs them on the UI
 * thread of the activity given to setActivity. Each action runs by reflection: its class name plus
 * the suffix Handler is loaded, instantiated, and given the activity and the action. Callers first
 * load actions with setActions, either directly or through the tutorial and last-verification
 * shortcuts, and then call executeActions. The service also keeps menu actions keyed by flow name,
 * a current page action, and camera-release flags that other code reads.
 */
package com.melriro.core;

import android.app.Activity;
import android.support.v4.view.accessibility.AccessibilityWindowInfoCompat;

import com.melriro.core.config.Preferences;
import com.melriro.core.logs.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class NextActionService {
    private static final String TAG = NextActionService.class.getSimpleName();
    private Activity baseActivity;
    private BaseAction currentPageAction;
    private AccessibilityWindowInfoCompat currentAction;
    private ArrayList<BaseAction> mActions;
    private boolean gotNextPageAction;
    private boolean needToFreeCamera;
    private HashMap<String, BaseAction[]> menuActions;
    private BaseAction[] tutorialActions;
    private BaseAction lastVerificationPageAction;


    /**
     * Created eagerly when the class loads, although the public constructor still allows separate
     * instances.
     */
    private static NextActionService instance = new NextActionService();


    public NextActionService() {
        currentPageAction = new BaseAction();
        gotNextPageAction = false;
        needToFreeCamera = true;
        menuActions = new HashMap<String, BaseAction[]>();
    }

    public static NextActionService getInstance() {
        return instance;
    }

    public NextActionService setActivity(Activity baseActivity) {
        this.baseActivity = baseActivity;
        return this;
    }

    /**
     * Null or empty input clears the existing list in place, but leaves mActions null if it never
     * held a list. A non-empty array replaces the list with a fresh ArrayList, so later writes to
     * the array do not reach it.
     */
    public NextActionService setActions(BaseAction[] actions) {
        // if null or empty actions, then reset current actions
        if (actions == null || actions.length <= 0) {
            if (mActions != null) {
                mActions.clear();
            }

            Logger.w(TAG, "setActions with null or empty actions, clearing current actions");
            return this;
        }

        mActions = new ArrayList<>(Arrays.asList(actions));

        if (Preferences.BUILD_DEBUG_FLAVOR) {
            Logger.d(TAG, "setActions with " + actions.length + " new actions: [" +
                    getBaseActionsString(mActions) + "]");
        }

        return this;
    }

    public NextActionService setActions(BaseAction action) {
        return setActions(new BaseAction[]{action});
    }

    /**
     * Returns the page of the first GoToNextPageAction in the list, or null when there is no such
     * action or no list at all.
     */
    public GlassesonPage getGoToNextPageObject() {
        if (mActions != null) {
            for (BaseAction action : mActions) {
                if (action instanceof GoToNextPageAction) {
                    GoToNextPageAction goToNextPageAction = (GoToNextPageAction) action;
                    return goToNextPageAction.page;
                }
            }
        }
        return null;
    }

    public void executeActions() {
        if (Preferences.BUILD_DEBUG_FLAVOR) {
            Logger.d(TAG, "executeActions called with actions [" + getBaseActionsString(mActions) + "]");
        }

        // setActivity must have been called first. Each action is posted separately, so they run
        // later on the UI thread in list order. A null entry stops the posting of every action
        // after it, while those already posted still run.
        if (mActions != null && mActions.size() > 0) {
            for (int i = 0; i < mActions.size(); i++) {
                final BaseAction action = mActions.get(i);
                if (action == null)
                    return; // exit for loop
                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        execute(action);
                    }
                });
            }
        }
    }

    private void execute(BaseAction action) {
        Logger.i(TAG, "executing action: " + action.getName());
        Class actionHandlerClass = null;
        try {
            // For an action class a.b.FooAction, the handler must be a.b.FooActionHandler with a
            // public no-argument constructor.
            actionHandlerClass = Class.forName(action.getClass().getName() + "Handler");

        } catch (ClassNotFoundException e) {
            Logger.e(TAG, "executeAction ClassNotFoundException", e);
        }
        IActionHandler iActionHandler = null;
        try {
            // If the lookup failed, the class is null; the resulting NullPointerException is
            // caught below as a RuntimeException, as are exceptions thrown by the handler itself.
            iActionHandler = (IActionHandler) actionHandlerClass.newInstance();
            iActionHandler.handle(baseActivity, action);
        } catch (InstantiationException e) {
            Logger.e(TAG, "executeAction InstantiationException", e);
        } catch (IllegalAccessException e) {
            Logger.e(TAG, "executeAction IllegalAccessException", e);
        } catch (RuntimeException e) {
            Logger.e(TAG, "executeAction RuntimeException", e);
        }
    }

    public BaseAction getCurrentAction() {
        return currentPageAction;
    }


    public boolean isGotNextPageAction() {
        return gotNextPageAction;
    }

    public void setGotNextPageAction(boolean gotNextPageAction) {
        this.gotNextPageAction = gotNextPageAction;
    }

    //true if not have actions that need this functionality
    public boolean freeCamera(BaseAction[] baseActions) {

        // Resets the flag to true and clears it on the first GoToNextPageAction, StartTiltAction
        // or StartPdAnalyzeAction; the result is also kept for isNeedToFreeCamera, and a null
        // array throws.
        synchronized(this) {
            needToFreeCamera = true;
            for (BaseAction action : baseActions) {
                if (action instanceof GoToNextPageAction || action instanceof StartTiltAction || action instanceof StartPdAnalyzeAction) {
                    needToFreeCamera = false;
                    break;
                }
            }
            return needToFreeCamera;
        }
    }

    public void gotNextTutorialActions() {
        //TODO: reset list of need camera
    }


    public void setCurrentAction(GoToNextPageAction nextAction) {
        this.currentPageAction = nextAction;
    }

    public HashMap<String, BaseAction[]> getMenuActions() {
        return menuActions;
    }

    /**
     * Replaces any actions already stored under the same flow name.
     */
    public void setMenuActions(String actionsFlow, BaseAction[] actions) {
        menuActions.put(actionsFlow,actions);
    }

    @Deprecated
    public void setMenuActions(HashMap<String, BaseAction[]> startAppActions) {
        // Merges into the existing map, overwriting entries whose keys match and keeping all
        // others.
        for (String key : startAppActions.keySet()) {
            BaseAction[] actions = startAppActions.get(key);
            menuActions.put(key, actions);
        }
    }


    public boolean isNeedToFreeCamera() {
        return needToFreeCamera;
    }

    /**
     * Does nothing when no tutorial actions were set; otherwise they replace the current list and
     * then run.
     */
    public void executeTutorialActions() {
        if (tutorialActions != null) {
            setActions(tutorialActions);
            executeActions();
        }
    }

    public void setTutorialActions(BaseAction[] tutorialActions) {
        this.tutorialActions = tutorialActions;
    }

    /**
     * Joins action names with commas for logging and writes null for missing entries; for example,
     * [A, null, B] gives A, null, B.
     */
    private String getBaseActionsString(ArrayList<BaseAction> actions) {
        if (actions == null) {
            return "null";
        }

        StringBuilder actionsString = new StringBuilder();
        for (int i = 0; i < actions.size(); i++) {
            BaseAction action = actions.get(i);
            actionsString.append(action != null ? action.getName() : "null");
            if (i < actions.size() - 1) {
                actionsString.append(", ");
            }
        }
        return actionsString.toString();
    }

    /**
     * Wraps the saved action in a one-element array. If none was saved, the list becomes a single
     * null entry and executeActions posts nothing.
     */
    public void executeLastVerificationPageAction() {
        this.setActions(new BaseAction[]{lastVerificationPageAction});
        executeActions();
    }

    public void setLastVerificationPageAction(BaseAction lastVerificationPageAction) {
        this.lastVerificationPageAction = lastVerificationPageAction;
    }


}
