package com.elnovex.epen;

/**
 * The pen strokes of one ink item, under the name that the pen-panel callers import:
 * the same thing as the pennable ink's strokes.
 */
public class Strokes extends com.elnovex.pennable.content.ink.Strokes {
}
