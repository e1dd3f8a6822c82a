package toplevel;

import com.microchip.core.util.AValidator;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.TextField;
import javafx.util.Duration;

/**
 * Base of the listeners on a validated text field. Subclasses decide what a valid or invalid value
 * does; animation makes an invalid field blink.
 */
public abstract class JavaFXTextFieldChangeListener<T> implements ChangeListener<String>
{

    protected TextField textField;
    protected T device;
    protected AValidator validator = null;
    protected Animation animation;

    public JavaFXTextFieldChangeListener(TextField textField, T device)
    {
        this.textField = textField;
        this.device = device;
        FadeTransition blink = new FadeTransition(Duration.millis(250), textField);
        blink.setFromValue(1.0);
        blink.setToValue(0.3);
        blink.setCycleCount(4);
        blink.setAutoReverse(true);
        this.animation = blink;
    }

    public void setValidator(AValidator validator)
    {
        this.validator = validator;
    }

}
