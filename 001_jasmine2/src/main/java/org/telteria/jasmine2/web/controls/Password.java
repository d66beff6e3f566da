package org.telteria.jasmine2.web.controls;

/**
 * A text box rendered as a password input. Its view state stays off: the setter ignores its
 * argument and the getter always returns false.
 */
public class Password extends TextBox {
    public Password () {
        this.setAttribute ("type", "password");
        viewStateEnabled = false;
    }

    @Override
    public void setViewStateEnabled (boolean viewStateEanbled) {
        // ignore this
        this.viewStateEnabled = false;
    }

    @Override
    public boolean isViewStateEnabled () {
        return false;
    }
}
