/*
 * Backs the modal form that creates a reader. After AppManager calls initController with itself
 * and the modal stage, Save passes the sname, fname, mname and number fields to
 * AppManager.addUserToDatabase. That method stores the User and adds it to the main table, and the
 * window then closes. Cancel only closes it.
 */
package org.privemex.app;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

public class FormUserAddController {
    @FXML
    private Label labelFormTitle;
    @FXML
    private TextField userSname;
    @FXML
    private TextField userFname;
    @FXML
    private TextField userMname;
    @FXML
    private TextField userNumber;
    @FXML
    private Button btnFormSaveBook;
    @FXML
    private Button btnFormCancelBook;


    public void initialize() {

    }

    public void initController(final AppManager appManager, final Stage modalStage) {
        btnFormSaveBook.setOnAction(
            new EventHandler<ActionEvent>() {
                @Override
                public void handle(final ActionEvent event) {
                    final String sname = userSname.getText();
                    final String fname = userFname.getText();
                    final String mname = userMname.getText();
                    final String number = userNumber.getText();

                    // Nothing is validated, so empty fields are passed on as empty strings. If the
                    // save throws, the close is skipped and the form stays open.
                    appManager.addUserToDatabase(sname, fname, mname, number);

                    modalStage.close();
                }
            }
        );

        btnFormCancelBook.setOnAction(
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

}
