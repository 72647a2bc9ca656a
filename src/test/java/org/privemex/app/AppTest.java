package org.privemex.app;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javafx.scene.Node;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;

import org.javalite.activejdbc.DBException;
import org.junit.jupiter.api.BeforeEach;
import org.testfx.framework.junit5.ApplicationTest;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Starts the program through Main, as a user does, on the in-memory database that surefire sets.
 */
abstract class AppTest extends ApplicationTest {
    protected Stage stage;

    @Override
    public void start(Stage stage) {
        this.stage = stage;
        // Keeping the stage lets tests read the window title.
        new Main().start(stage);
    }

    @BeforeEach
    void emptyTables() {
        db(() -> {
            // Loans are deleted first, since their rows point at books and users through book_id
            // and user_id.
            BooksUsers.deleteAll();
            Book.deleteAll();
            User.deleteAll();
        });
    }

    /** Runs the given work on a connection of the test thread. */
    static void db(Runnable work) {
        // This opens a connection on the test thread for the duration of the work, unless one is
        // already open.
        BooksUsers.withConnection(() -> {
            work.run();
            return null;
        });
    }

    void signIn() {
        clickOn("#name").write("user");
        clickOn("#password").write("password");
        clickOn("#btnSignIn");
    }

    /** The node with this text inside the node that the query finds, such as a table. */
    Node textIn(String query, String text) {
        return lookup(query).lookup(text).query();
    }

    /**
     * Saves the open form with a text too long for the field's column: the database refuses it and
     * the form stays open. Then the field gets its text back, for the save that follows.
     */
    void saveRefused(String field, String save) {
        TextField textField = lookup(field).queryAs(TextField.class);
        String text = textField.getText();
        // The text is 256 characters, longer than the column allows, so the save must fail.
        interact(() -> textField.setText("x".repeat(256)));
        clickOn(save);
        // The failure happens on the FX thread. checkException rethrows it wrapped, and its cause
        // must be the database's refusal.
        assertInstanceOf(DBException.class, assertThrows(RuntimeException.class, WaitForAsyncUtils::checkException).getCause());
        interact(() -> textField.setText(text));
    }

    /** Types the date into the picker as the picker itself formats it, and leaves the field. */
    void writeDate(String picker, LocalDate date) {
        DatePicker datePicker = lookup(picker).queryAs(DatePicker.class);
        // The picker's own converter makes the typed text match its parse format. TAB commits the
        // text into the picker's value.
        clickOn(datePicker.getEditor()).write(datePicker.getConverter().toString(date)).type(KeyCode.TAB);
    }

    /** A date as the tables and panes show it. */
    static String shown(LocalDate date) {
        return date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }

    static Book book(String name, String isbn, String author, boolean taked) {
        Book book = new Book();
        // These helpers save at once, so they must run inside db.
        book.set("name", name, "isbn", isbn, "author", author, "taked", taked).saveIt();
        return book;
    }

    static User user(String sname, String fname, String mname, String number) {
        User user = new User();
        user.set("sname", sname, "fname", fname, "mname", mname, "number", number).saveIt();
        return user;
    }

    static BooksUsers loan(Book book, User user, LocalDate takedAt, int days) {
        BooksUsers loan = new BooksUsers();
        // The due date shown later is taked_at plus howmanydays.
        loan.set("book_id", book.getId(), "user_id", user.getId(), "howmanydays", days);
        loan.setDate("taked_at", takedAt);
        loan.saveIt();
        return loan;
    }
}
