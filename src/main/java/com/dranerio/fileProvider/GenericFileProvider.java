/*
 * Subclasses the support-library FileProvider without changes, giving the app its own provider
 * class.
 */
package com.dranerio.fileProvider;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
