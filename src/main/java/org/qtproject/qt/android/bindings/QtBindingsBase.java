/*
 * Empty abstract base type with no members.
 */
package org.qtproject.qt.android.bindings;

public abstract class QtBindingsBase {}
