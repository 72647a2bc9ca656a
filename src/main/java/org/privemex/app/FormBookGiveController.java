/*
 * Backs the modal form that lends a book to a reader. AppManager calls initController, then
 * setBookValues for the book, then setUsersValues with every User it loaded, so the combo box
 * offers all readers. Save checks the day count, the chosen reader and the start date, and shows a
 * message for what is missing. Only when all three are present does it pass them to
 * AppManager.addBookGiveToDatabase, which stores the loan and marks the book taken in one
 * transaction.
 */
package org.privemex.app;

import java.time.LocalDate;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

public class FormBookGiveController {
    private ObservableList<User> usersList = FXCollections.observableArrayList();
    private List<User> usersFromDB;

    @FXML
    private Label labelFormTitle;
    @FXML
    private Label labelFormMessage;
    @FXML
    private Label bookName;
    @FXML
    private TextField bookId;
    @FXML
    private TextField howManyDays;
    @FXML
    private ComboBox comboUsersList;
    @FXML
    private DatePicker takeStartTime;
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
                    // Each flag records that one input passed, and all three must be true to save.
                    // Every failing check writes labelFormMessage, so later checks overwrite
                    // earlier ones. The day count check runs last, so its message shows whenever
                    // it fails.
                    Boolean haveUser = false,
                            haveTakedAt = false,
                            haveHowManyDays = false;
                    int book_id,
                        howmanydays;

                    // bookId was filled by setBookValues. It is parsed outside the try, so a
                    // non-numeric value throws here instead of showing a message.
                    book_id = Integer.parseInt(bookId.getText());
                    try {
                        howmanydays = Integer.parseInt(howManyDays.getText());
                        haveHowManyDays = true;
                    } catch (Exception err) {
                        howmanydays = 0;
                        labelFormMessage.setText("необходимо указать количество дней");
                    }
                    User user = (User) comboUsersList.getSelectionModel().getSelectedItem();
                    LocalDate taked_at = takeStartTime.getValue();

                    if (user == null) {
                        labelFormMessage.setText("необходимо выбрать читателя");
                    } else {
                        haveUser = true;
                    }
                    if (taked_at == null) {
                        labelFormMessage.setText("необходимо выбрать дату начала чтения");
                    } else {
                        haveTakedAt = true;
                    }
                    // This check is needed because "0" parses fine and sets the flag above, and
                    // this line clears it again. Example: the text "0" gives howmanydays 0 and
                    // haveHowManyDays true, which becomes false here, so nothing is saved. The
                    // text "abc" fails the parse and also ends at 0.
                    if (howmanydays == 0) {
                        labelFormMessage.setText("необходимо указать количество дней");
                        haveHowManyDays = false;
                    }

                    if (haveUser && haveTakedAt && haveHowManyDays) {
                        labelFormMessage.setText("");
                        appManager.addBookGiveToDatabase(book_id, howmanydays, user, taked_at);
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

    public void setBookValues(final Book book) {
        bookId.setText(book.getString("id"));
        bookName.setText(book.getString("name"));
    }

    /**
     * Each call appends to usersList rather than replacing its contents, and that same list is
     * then set on the combo box.
     */
    public void setUsersValues(List<User> users) {
        usersFromDB = users;
        for (User item : users) {
            usersList.add(item);
        }
        comboUsersList.setItems(usersList);
    }

}
