/*
 * Backs the modal form that edits an existing book. AppManager calls initController and then
 * setBookValues, so the fields start with the stored values, and bookId holds the row id. Save
 * reads the fields back and passes them to AppManager.updateBookToDatabase. That method looks the
 * row up by the id, overwrites name, isbn and author, and refreshes the main table.
 */
package org.privemex.app;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

public class FormBookEditController {
    @FXML
    private Label labelFormTitle;
    @FXML
    private TextField bookId;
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
                    // The id comes back from text, so it must still parse as an int. A non-numeric
                    // value throws NumberFormatException here, before anything is saved, and the
                    // window stays open.
                    final int id = Integer.parseInt(bookId.getText());
                    final String name = bookName.getText();
                    final String isbn = bookISBN.getText();
                    final String author = bookAuthor.getText();

                    appManager.updateBookToDatabase(id, name, isbn, author);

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

    /**
     * This must run before Save is pressed, because bookId is empty until then and an empty string
     * does not parse as an int.
     */
    public void setBookValues(final Book book) {
        bookId.setText(book.getString("id"));
        bookName.setText(book.getString("name"));
        bookISBN.setText(book.getString("isbn"));
        bookAuthor.setText(book.getString("author"));
    }
}
