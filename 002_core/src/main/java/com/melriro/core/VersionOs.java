package com.melriro.core;

/**
 * A dotted version such as "3.0.915", compared number by number; a missing or non-numeric part
 * counts as 0, so "3.0" equals "3.0.0".
 */
public class VersionOs implements Comparable<VersionOs> {

    private final String[] parts;

    public VersionOs(String version) {
        parts = version == null ? new String[0] : version.trim().split("\\.");
    }

    /**
     * Returns 1 when this version is newer, -1 when older, 0 when equal.
     */
    @Override
    public int compareTo(VersionOs other) {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            int diff = Integer.compare(part(i), other.part(i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private int part(int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
