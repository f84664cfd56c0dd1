package cn.brilelix.partybuild.activity;

import cn.brilelix.partybuild.R;

import com.stephentuso.welcome.WelcomeActivity;

/**
 * The intro pages shown once over the login screen.
 */
public class CustomPageWelcomeActivity extends WelcomeActivity {

    @Override
    protected int[] pages() {
        return new int[]{R.layout.welcome_page_first, R.layout.welcome_page_last};
    }
}
