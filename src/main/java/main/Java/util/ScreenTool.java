/*
 * Applies a system UI visibility value to a window and re-applies it whenever the system changes
 * the visibility, so bars hidden by that value stay hidden.
 */
package main.Java.util;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ScreenTool {

    /**
     * A positive option is copied from another window as is. An option of -1 builds an immersive
     * full-screen set. Zero and other negative values leave the window untouched.
     */
    public static void setWindowOption(final Window window, final int option) {
        if (option > 0) {
            window.getDecorView().setSystemUiVisibility(option);
            window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    window.getDecorView().setSystemUiVisibility(option);
                }
            });
        } else if (option == -1) {
            int flags = 0;
            // The immersive flags and translucent navigation exist only from KitKat on, so older
            // devices get only the hide and layout flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                flags |= View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            // hide navigation and status bars, laid out full screen, without LAYOUT_STABLE
            final int immersiveOption = (flags | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN) & 0x7ffffeff;
            // The listener re-applies the same value each time, because the system clears the hide
            // flags on user interaction.
            window.getDecorView().setSystemUiVisibility(immersiveOption);
            window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    window.getDecorView().setSystemUiVisibility(immersiveOption);
                }
            });
        }
    }

}
