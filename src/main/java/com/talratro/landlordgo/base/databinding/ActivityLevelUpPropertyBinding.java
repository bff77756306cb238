/*
 * Binds the level-up screen by hand. The constructor looks up each view once by id, and setState
 * turns a PropertyHeaderState into the header's text. The public views are left for the screen to
 * wire. The header and info views change only through setState and setShowInfo.
 */
package com.talratro.landlordgo.base.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.talratro.landlordgo.base.R;
import com.talratro.landlordgo.base.levelupproperty.PropertyHeaderState;
import com.talratro.landlordgo.base.model.LevelUpFinished;
import com.talratro.landlordgo.base.util.format.AmountFormatter;

public class ActivityLevelUpPropertyBinding extends ViewDataBinding {
    public final AppToolbarBinding appToolbar;
    public final View mainContainer;
    public final Button payButton;
    public final ProgressBar activityIndicator;
    public final FrameLayout cashCoinsAnimation;
    private final TextView header;
    private final TextView info;
    /**
     * Kept exactly as given, including null, so getState returns whatever was set last.
     */
    private PropertyHeaderState state;

    public ActivityLevelUpPropertyBinding(View root) {
        super(root);
        appToolbar = new AppToolbarBinding(root.findViewById(R.id.app_toolbar));
        mainContainer = root;
        payButton = root.findViewById(R.id.pay_button);
        activityIndicator = root.findViewById(R.id.activity_indicator);
        cashCoinsAnimation = root.findViewById(R.id.cash_coins_animation);
        header = root.findViewById(R.id.level_up_header);
        info = root.findViewById(R.id.level_up_info);
    }

    public PropertyHeaderState getState() {
        return state;
    }

    public void setState(PropertyHeaderState state) {
        this.state = state;
        // A null state clears only the stored field, and the header keeps its last text.
        if (state == null) return;
        LevelUpFinished finished = state.getDetails().getLevelUp().getFinished();
        // The first line is shares times share value: 10 shares at a value of 1500 give "10 × "
        // followed by formatAmount(1500).
        StringBuilder text = new StringBuilder()
                .append(state.getShares()).append(" × ").append(AmountFormatter.INSTANCE.formatAmount(state.getShareValue()));
        // The cash and coin costs each appear only when finished and that cost are both non-null.
        // A coin cost with no cash cost is appended to the share line after " + ".
        if (finished != null && finished.getCostInCash() != null) {
            text.append("\n").append(AmountFormatter.INSTANCE.formatAmount(finished.getCostInCash()));
        }
        if (finished != null && finished.getCostInCoin() != null) {
            text.append(" + ").append(AmountFormatter.INSTANCE.formatCoins(finished.getCostInCoin()));
        }
        // A third line, whole hours from toHours followed by " h", is added only when a time to
        // level is present.
        if (state.getTimeToLevel() != null) {
            text.append("\n").append(state.getTimeToLevel().toHours()).append(" h");
        }
        header.setText(text);
    }

    public void setShowInfo(boolean showInfo) {
        info.setVisibility(showInfo ? View.VISIBLE : View.GONE);
    }
}
