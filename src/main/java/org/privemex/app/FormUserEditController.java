/*
 * Backs the modal form that edits an existing reader. AppManager calls initController and then
 * setUserValues, so the fields start with the stored sname, fname, mname and number, and userId
 * holds the row id. Save reads them back and passes them to AppManager.updateUserToDatabase. That
 * method finds the User by the id, overwrites the four columns and refreshes the main table.
 * Cancel only closes the window.
 */
package org.privemex.app;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

public class FormUserEditController {
    @FXML
    private Label labelFormTitle;
    @FXML
    private TextField userId;
    @FXML
    private TextField userSname;
    @FXML
    private TextField userFname;
    @FXML
    private TextField userMname;
    @FXML
    private TextField userNumber;
    @FXML
    private Button btnFormSaveUser;
    @FXML
    private Button btnFormCancelUser;


    public void initialize() {

    }

    public void initController(final AppManager appManager, final Stage modalStage) {
        btnFormSaveUser.setOnAction(
            new EventHandler<ActionEvent>() {
                @Override
                public void handle(final ActionEvent event) {
                    // The id is read back from text and must parse as an int. Otherwise
                    // NumberFormatException is thrown before any save, and the window stays open.
                    final int id = Integer.parseInt(userId.getText());
                    final String sname = userSname.getText();
                    final String fname = userFname.getText();
                    final String mname = userMname.getText();
                    final String number = userNumber.getText();

                    appManager.updateUserToDatabase(id, sname, fname, mname, number);

                    modalStage.close();
                }
            }
        );

        btnFormCancelUser.setOnAction(
            new EventHandler<ActionEvent>() {
                @Override
                public void handle(final ActionEvent event) {
                    modalStage.close();
                }
            }
        );
    }

    public void setFormTitle(final String title) {
        labelFormTitle.setText(title);
    }

    /**
     * This must run before Save is pressed, because userId is empty until then and an empty string
     * does not parse as an int.
     */
    public void setUserValues(final User user) {
        userId.setText(user.getString("id"));
        userSname.setText(user.getString("sname"));
        userFname.setText(user.getString("fname"));
        userMname.setText(user.getString("mname"));
        userNumber.setText(user.getString("number"));
    }

}
