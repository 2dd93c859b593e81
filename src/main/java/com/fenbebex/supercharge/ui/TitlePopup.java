package com.fenbebex.supercharge.ui;

/** Declared by MainActivity and not used there. */
public class TitlePopup {
}
