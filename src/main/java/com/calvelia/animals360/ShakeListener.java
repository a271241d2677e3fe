package com.calvelia.animals360;

/**
 * Type of the unused mShaker fields of photo_screen and puzzle_screen; the shakes themselves are
 * read by their own sensor listeners.
 */
public class ShakeListener {
}
