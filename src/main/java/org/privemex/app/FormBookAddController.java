/*
 * Backs the modal form that creates a book. AppManager loads the form and then calls
 * initController with itself and the modal stage, which wires the two buttons. Save hands the
 * three text fields to AppManager.addBookToDatabase, which stores the book and adds it to the main
 * table, and then closes the window. Cancel only closes it.
 */
package org.privemex.app;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

public class FormBookAddController {
    @FXML
    private Label labelFormTitle;
    @FXML
    private TextField bookName;
    @FXML
    private TextField bookISBN;
    @FXML
    private TextField bookAuthor;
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
                    final String name = bookName.getText();
                    final String isbn = bookISBN.getText();
                    final String author = bookAuthor.getText();

                    // No field is checked, so empty text is saved as it is. If the save throws,
                    // the close below is skipped and the window stays open.
                    appManager.addBookToDatabase(name, isbn, author);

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
