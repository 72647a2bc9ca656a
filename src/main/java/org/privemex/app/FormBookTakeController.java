/*
 * Backs the modal form that records a returned book. AppManager calls initController and then
 * setBooksUsersValues with the book. That method fills read-only labels about the current loan and
 * stores the loan row id in booksUsersId. Save requires a return date, then passes that id and
 * date to AppManager.addBookTakeToDatabase, which marks the loan returned and clears the book's
 * taken flag in one transaction.
 */
package org.privemex.app;

import java.time.LocalDate;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

public class FormBookTakeController {
    @FXML
    private Label labelFormTitle;
    @FXML
    private Label labelFormMessage;
    @FXML
    private TextField booksUsersId;
    @FXML
    private Label bookName;
    @FXML
    private Label userName;
    @FXML
    private Label userNumber;
    @FXML
    private Label takeStartTime;
    @FXML
    private Label howManyDays;
    @FXML
    private Label takeStopTime;
    @FXML
    private Label takeTimeOut;
    @FXML
    private DatePicker returnTime;
    @FXML
    private Button btnFormSaveBook;
    @FXML
    private Button btnFormCancelBook;


    public void initialize() {}

    public void initController(final AppManager appManager, final Stage modalStage) {
        btnFormSaveBook.setOnAction(
                new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(final ActionEvent event) {
                        Boolean haveReturnAt = false;
                        // The id is parsed before the date check, so setBooksUsersValues must
                        // already have run. Otherwise the field does not hold an int and this line
                        // throws.
                        int books_users_id = Integer.parseInt(booksUsersId.getText());
                        LocalDate return_at = returnTime.getValue();

                        // Without a date, only the message changes, and the window stays open so
                        // the user can try again.
                        if (return_at == null) {
                            labelFormMessage.setText("необходимо выбрать дату возврата книги");
                        } else {
                            haveReturnAt = true;
                        }

                        if (haveReturnAt) {
                            labelFormMessage.setText("");
                            appManager.addBookTakeToDatabase(books_users_id, return_at);
                            modalStage.close();
                        }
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
     * The loan row and the reader are both taken from the book itself. The labels show dates and
     * the time-out as strings formatted by BooksUsers, and only the row id is read back on save.
     */
    public void setBooksUsersValues(final Book book) {
        BooksUsers booksUsers = book.getTakedRelation();
        User user = book.getTakedUser();

        bookName.setText(book.getString("name"));
        booksUsersId.setText(booksUsers.getString("id"));
        userName.setText(user.getName());
        userNumber.setText(user.getString("number"));

        takeStartTime.setText(booksUsers.getTakedAtAsStr());
        howManyDays.setText(booksUsers.getString("howmanydays"));
        takeStopTime.setText(booksUsers.getTakedStopAtAsStr());
        takeTimeOut.setText(booksUsers.getTakedTimeOutAsStr());
    }
}
