package app.ui2;

import app.lifecycle.m_2;

/**
 * Empty abstract subclass of m_2 that adds no behaviour, only a type in this package.
 */
public abstract class ActivityBase extends m_2 {}
