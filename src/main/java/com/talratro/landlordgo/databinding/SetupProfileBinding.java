/*
 * Binds the first profile setup screen, finding each view once by id and wrapping the
 * avatar_section view in its own nested binding. The setters share state through the views:
 * setNameAvailable shows or hides the name-taken text and sets confirm, and setSettingProfile
 * reads that text's visibility back, so the last name check decides whether confirm returns once
 * saving ends.
 */
package com.talratro.landlordgo.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import co.evravan.getrent.R;

import com.talratro.landlordgo.base.avatar.AvatarViewModel;
import com.talratro.landlordgo.base.views.ErrorLayout;

/** The first profile setup (layout activity_setup_profile). */
public class SetupProfileBinding extends ViewDataBinding {

    public final View profileRoot;
    public final EditText nameText;
    public final Spinner countrySpinner;
    public final View countryField;
    public final Button confirmButton;
    public final ErrorLayout errorLayout;
    public final AvatarSection avatarSection;
    private final View progress;
    private final TextView nameTakenText;
    private final TextView avatarText;
    private AvatarViewModel avatar;

    /** The avatar part of the screen (layout avatar_section). */
    public static class AvatarSection extends ViewDataBinding {
        public final Button avatarButton;

        /**
         * Package-private, so it is built within this package, here by the outer constructor over
         * the avatar_section view.
         */
        AvatarSection(View root) {
            super(root);
            avatarButton = root.findViewById(R.id.avatar_button);
        }
    }

    public SetupProfileBinding(View root) {
        super(root);
        profileRoot = root;
        nameText = root.findViewById(R.id.name_text);
        countrySpinner = root.findViewById(R.id.country_spinner);
        countryField = root.findViewById(R.id.country_field);
        confirmButton = root.findViewById(R.id.confirm_button);
        errorLayout = root.findViewById(R.id.error_layout);
        avatarSection = new AvatarSection(root.findViewById(R.id.avatar_section));
        progress = root.findViewById(R.id.loading_progress);
        nameTakenText = root.findViewById(R.id.name_taken_text);
        avatarText = root.findViewById(R.id.avatar_text);
    }

    public AvatarViewModel getAvatar() {
        return avatar;
    }

    public void setAvatar(AvatarViewModel avatar) {
        this.avatar = avatar;
        // A null avatar clears the label instead of leaving the previous id showing.
        avatarText.setText(avatar == null ? "" : avatar.getAvatarId());
    }

    public void setLoading(boolean loading) {
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public void setNameAvailable(boolean available) {
        nameTakenText.setVisibility(available ? View.GONE : View.VISIBLE);
        confirmButton.setEnabled(available);
    }

    /** Confirm is off while the profile is saved, and stays off after it for a name found taken. */
    public void setSettingProfile(boolean settingProfile) {
        setLoading(settingProfile);
        // Example: after setNameAvailable(false), setSettingProfile(false) hides the progress but
        // keeps confirm off, since the taken text is visible; after setNameAvailable(true) the
        // same call turns confirm on.
        confirmButton.setEnabled(!settingProfile && nameTakenText.getVisibility() != View.VISIBLE);
    }
}
