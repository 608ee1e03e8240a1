/*
 * Subclasses the AndroidX FileProvider unchanged, under its own class name.
 */
package com.tq.base;

import androidx.core.content.FileProvider;

public class SJMYDownloadFileProvider extends FileProvider {

}
