/*
 * Adds nothing to the library's barcode CaptureActivity and inherits all of its scanning behavior.
 */
package com.lorralio.kspace;

import com.journeyapps.barcodescanner.CaptureActivity;

public class ZxingActivity extends CaptureActivity {}
