/*
 * Backs the sign-in screen. AppManager loads it and calls initController, which wires the button.
 * A click compares the entered name and password with fixed literals. On a match it clears the
 * message and asks AppManager to replace the scene root with the main view. Otherwise it shows an
 * error and the screen stays.
 */
package org.privemex.app;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;

public class LoginController {
    @FXML
    private Label labelFormMessage;
    @FXML
    private TextField name;
    @FXML
    private PasswordField password;
    @FXML
    private Button btnSignIn;


    public void initialize() {

    }

    public void initController(final AppManager appManager) {
        btnSignIn.setOnAction(
            new EventHandler<ActionEvent>() {
                @Override
                public void handle(final ActionEvent event) {
                    final String nameValue = name.getText();
                    final String passwordValue = password.getText();

                    if (nameValue.equals("user") && passwordValue.equals("password")) {
                        labelFormMessage.setText("");
                        appManager.showMainView();
                    } else {
                        labelFormMessage.setText("логин или пароль введены не верно");
                    }
                }
            }
        );
    }

}
