/*
 * Binds the make-offer sheet by hand. The constructor finds each view once. setModel writes the
 * venue, share count, offer value and slider position from a MakePropertyOfferViewModel, and
 * setLoading toggles the spinner against the offer button. Controls are public so the screen can
 * wire input. The text views stay private and change only through setModel.
 */
package com.talratro.landlordgo.base.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.talratro.landlordgo.base.R;
import com.talratro.landlordgo.base.offer.MakePropertyOfferViewModel;
import com.talratro.landlordgo.base.propertyicon.PropertyIcon;
import com.talratro.landlordgo.base.swipedismisslayout.SwipeDismissLayout;
import com.talratro.landlordgo.base.util.format.AmountFormatter;

public class MakePropertyOfferBinding extends ViewDataBinding {
    public final View offerRoot;
    public final SwipeDismissLayout dismissibleLayout;
    public final View backgroundGradient;
    public final Button sharesMinusButton;
    public final Button sharesPlusButton;
    public final Button valueMinusButton;
    public final Button valuePlusButton;
    public final EditText userInput;
    public final SeekBar seekBar;
    public final Button makeOfferButton;
    public final FrameLayout cashCoinsAnimation;
    private final TextView venue;
    private final TextView shares;
    private final TextView offerValue;
    private final ProgressBar loading;
    /**
     * Kept exactly as given, including null, so getModel returns whatever was set last.
     */
    private MakePropertyOfferViewModel model;
    /**
     * Only stored and returned; no view in this binding reads it.
     */
    private PropertyIcon categoryIcon;

    public MakePropertyOfferBinding(View root) {
        super(root);
        offerRoot = root;
        dismissibleLayout = root.findViewById(R.id.dismissible_layout);
        backgroundGradient = root.findViewById(R.id.background_gradient);
        sharesMinusButton = root.findViewById(R.id.shares_minus_button);
        sharesPlusButton = root.findViewById(R.id.shares_plus_button);
        valueMinusButton = root.findViewById(R.id.value_minus_button);
        valuePlusButton = root.findViewById(R.id.value_plus_button);
        userInput = root.findViewById(R.id.user_input);
        seekBar = root.findViewById(R.id.seek_bar);
        makeOfferButton = root.findViewById(R.id.make_offer_button);
        cashCoinsAnimation = root.findViewById(R.id.cash_coins_animation);
        venue = root.findViewById(R.id.offer_venue);
        shares = root.findViewById(R.id.offer_shares);
        offerValue = root.findViewById(R.id.offer_value);
        loading = root.findViewById(R.id.loading_progress);
    }

    public MakePropertyOfferViewModel getModel() {
        return model;
    }

    public void setModel(MakePropertyOfferViewModel model) {
        this.model = model;
        // A null model leaves every view as it was.
        if (model == null) return;
        // A venue named "Corner Cafe" in category "Food" shows "Corner Cafe · Food".
        venue.setText(model.getVenue().getName() + " · " + model.getCategoryName());
        // Selected shares against desired shares, so 3 of 10 shows "3 / 10".
        shares.setText(model.getSelectedShares() + " / " + model.getDesiredShares());
        offerValue.setText(AmountFormatter.INSTANCE.formatAmount(model.getOfferValue()));
        // setProgress notifies any change listener with fromUser false when the value changes, so
        // a listener wired on the public seekBar also sees model updates.
        seekBar.setProgress(model.getProgress());
    }

    public PropertyIcon getCategoryIcon() {
        return categoryIcon;
    }

    public void setCategoryIcon(PropertyIcon categoryIcon) {
        this.categoryIcon = categoryIcon;
    }

    public void setLoading(boolean isLoading) {
        loading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        // The offer button is disabled while the spinner shows, so it can't be tapped again until
        // loading ends.
        makeOfferButton.setEnabled(!isLoading);
    }
}
