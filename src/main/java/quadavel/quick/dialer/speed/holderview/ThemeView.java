/*
 * Holds one theme row's views: a name, two plain views for the primary and accent colors, and a
 * circular selection image. Each is found once by id and handed out by the getters.
 */
package quadavel.quick.dialer.speed.holderview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.customviews.CircleImageView;

public class ThemeView extends RecyclerView.ViewHolder {
    private final TextView themeName;
    /**
     * The two color views are typed as plain View, so binding code can use only View methods on
     * them, such as setting a background, without a cast.
     */
    private final View themePrimaryColorvw, themeAccentColorVw;
    private final CircleImageView themeSelView;

    public ThemeView(View itemView) {
        super(itemView);
        themeName = (TextView) itemView.findViewById(R.id.theme_name);
        themePrimaryColorvw = itemView.findViewById(R.id.theme_primarycolor_view);
        themeAccentColorVw = itemView.findViewById(R.id.theme_accentcolor_view);
        themeSelView = (CircleImageView) itemView.findViewById(R.id.selected_theme);
    }

    public CircleImageView getThemeSelView() {
        return themeSelView;
    }

    public View getThemePrimaryColorvw() {
        return themePrimaryColorvw;
    }

    public View getThemeAccentColorVw() {
        return themeAccentColorVw;
    }

    public TextView getThemeName() {
        return themeName;
    }
}
