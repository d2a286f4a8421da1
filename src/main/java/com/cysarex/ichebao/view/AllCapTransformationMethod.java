package com.cysarex.ichebao.view;

/**
 * Displays input in capitals; the same transformation as the pandora toolkit's, kept under the
 * app's own name for the vehicle forms.
 */
public class AllCapTransformationMethod extends com.dt.pandora.view.AllCapTransformationMethod {
}
