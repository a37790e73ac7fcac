package com.bf.crc360_new.pwd;

/**
 * Package-private contract for a password entry view. The change listener type it accepts is
 * nested in GridPasswordView.
 */
@SuppressWarnings("unused")
interface PasswordView {
    /**
     * Set password type see {@link PasswordType#NUMBER PasswordType#TEXT PasswordType#TEXTVISIBLE PasswordType#TEXTWEB}
     * {@link #setPasswordType(PasswordType passwordType)}
     */
    public void setPasswordType(PasswordType passwordType);

    /**
     * Set password visibility
     */
    public void setPasswordVisibility(boolean passwordVisibility);

    /**
     * Toggle password visibility.
     */
    public void togglePasswordVisibility();

    /**
     * Will clear the password.
     */
    public void clearPassword();

    /**
     * Setup password.
     */
    public void setPassword(String password);

    /**
     * Get password.
     */
    public String getPassWord();

    /**
     * Setup OnPasswordChangedListener.
     */
    public void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener onPasswordChangedListener);
}
