// Stand-in for Android-Image-Cropper's CropImageView: the library isn't served here.
// Only the Guidelines option the builder takes; the stand-in draws no cropping UI.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    private CropImageView() {
    }
}
