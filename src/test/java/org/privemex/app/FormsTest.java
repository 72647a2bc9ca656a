/*
 * Drives the add, edit, give and take-back forms through the UI after signing in. Each form save
 * is first made to fail through saveRefused and then repeated, so a test also covers the form
 * surviving a refused save. The result is then checked twice: in the stored rows, read through db
 * on the test thread, and in the tables or panes of the main view. The rows a test needs are
 * seeded through db before signIn.
 */
package org.privemex.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.testfx.api.FxAssert.verifyThat;
import static org.testfx.matcher.control.LabeledMatchers.hasText;
import static org.testfx.matcher.control.TableViewMatchers.containsRow;

import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class FormsTest extends AppTest {

    @Test
    void addBook() {
        signIn();
        clickOn("#btnBookAdd");
        clickOn("#bookName").write("Мастер и Маргарита");
        clickOn("#bookISBN").write("978-5-38");
        clickOn("#bookAuthor").write("Булгаков");
        // The name is made too long, refused and restored, so the save below writes the typed
        // values.
        saveRefused("#bookName", "#btnFormSaveBook");
        clickOn("#btnFormSaveBook");

        db(() -> {
            Book book = Book.findFirst("isbn = ?", "978-5-38");
            assertEquals("Мастер и Маргарита", book.getName());
            assertEquals("Булгаков", book.getAuthor());
        });
        // The new book has no open loan, so it shows as not taken with an empty reader column.
        verifyThat("#tableBooksView", containsRow("Мастер и Маргарита", "978-5-38", "Булгаков", "нет", ""));
    }

    @Test
    void editBook() {
        // A lambda can only read effectively final locals, so the new row's id leaves the db block
        // through this holder.
        AtomicReference<Object> id = new AtomicReference<>();
        db(() -> id.set(book("Война и мир", "978-5-17", "Толстой", false).getId()));

        signIn();
        clickOn(textIn("#tableBooksView", "Война и мир"));
        clickOn("#btnToEditBook");
        // The double click selects the one-word author, so writing replaces it.
        doubleClickOn("#bookAuthor").write("Толстой Л.Н.");
        saveRefused("#bookName", "#btnFormSaveBook");
        clickOn("#btnFormSaveBook");

        db(() -> assertEquals("Толстой Л.Н.", Book.<Book>findById(id.get()).getAuthor()));
        verifyThat("#labelBookAuthor", hasText("Толстой Л.Н."));
    }

    @Test
    void addReader() {
        signIn();
        clickOn("#btnUserAdd");
        clickOn("#userSname").write("Петров");
        clickOn("#userFname").write("Иван");
        clickOn("#userMname").write("Иванович");
        clickOn("#userNumber").write("A-17");
        saveRefused("#userSname", "#btnFormSaveBook");
        clickOn("#btnFormSaveBook");

        db(() -> assertEquals("Петров Иван Иванович", User.<User>findFirst("number = ?", "A-17").getName()));
        verifyThat("#tableUsersView", containsRow("Петров", "Иван", "Иванович", "A-17"));
    }

    @Test
    void editReaderByDoubleClick() {
        AtomicReference<Object> id = new AtomicReference<>();
        db(() -> id.set(user("Петров", "Иван", "Иванович", "A-17").getId()));

        signIn();
        clickOn("Читатели");
        doubleClickOn(textIn("#tableUsersView", "Петров"));
        doubleClickOn("#userSname").write("Смирнов");
        saveRefused("#userNumber", "#btnFormSaveUser");
        clickOn("#btnFormSaveUser");

        db(() -> assertEquals("Смирнов Иван Иванович", User.<User>findById(id.get()).getName()));
        verifyThat("#labelUserSname", hasText("Смирнов"));
    }

    @Test
    void giveBookChecksDaysThenSavesLoan() {
        LocalDate takedAt = LocalDate.now();
        db(() -> {
            book("Война и мир", "978-5-17", "Толстой", false);
            user("Петров", "Иван", "Иванович", "A-17");
        });

        signIn();
        clickOn(textIn("#tableBooksView", "Война и мир"));
        clickOn("#btnToGiveBook");
        clickOn("#comboUsersList");
        clickOn(textIn(".combo-box-popup", "Петров Иван Иванович"));
        writeDate("#takeStartTime", takedAt);
        // No day count has been entered yet, so this save must stop with a message and write no
        // loan row.
        clickOn("#btnFormSaveBook");
        verifyThat("#labelFormMessage", hasText("необходимо указать количество дней"));
        db(() -> assertEquals(0L, BooksUsers.count()));

        clickOn("#howManyDays").write("14");
        clickOn("#btnFormSaveBook");

        db(() -> {
            BooksUsers loan = BooksUsers.findFirst("howmanydays = ?", 14);
            assertEquals(takedAt, loan.getDate("taked_at").toLocalDate());
            assertEquals("Петров Иван Иванович", loan.getUserName());
            assertTrue(Book.<Book>findFirst("isbn = ?", "978-5-17").getBoolean("taked"));
        });
        // With the loan open, the book reads as taken and its reader comes from getTakedUser.
        verifyThat("#tableBooksView", containsRow("Война и мир", "978-5-17", "Толстой", "да", "Петров Иван Иванович"));
        // Taken today for 14 days: due in 14 days, with no return date, and both overdue and total
        // days are 0 because today is before the due date.
        verifyThat("#tableBooksUsersView", containsRow("Война и мир", "978-5-17", "Толстой", "Петров Иван Иванович", "A-17",
                shown(takedAt), "14", shown(takedAt.plusDays(14)), "", "нет", "0", "0"));
    }

    @Test
    void takeBookBack() {
        LocalDate returnAt = LocalDate.now();
        AtomicReference<Object> loanId = new AtomicReference<>();
        db(() -> {
            // The book is marked taken and given an open loan from three days ago for ten days, so
            // the take form finds the reader through that loan.
            Book book = book("Война и мир", "978-5-17", "Толстой", true);
            loanId.set(loan(book, user("Петров", "Иван", "Иванович", "A-17"), returnAt.minusDays(3), 10).getId());
        });

        signIn();
        clickOn(textIn("#tableBooksView", "Война и мир"));
        clickOn("#btnToTakeBook");
        verifyThat("#userName", hasText("Петров Иван Иванович"));
        writeDate("#returnTime", returnAt);
        clickOn("#btnFormSaveBook");

        db(() -> {
            BooksUsers loan = BooksUsers.findById(loanId.get());
            assertTrue(loan.getBoolean("wasreturn"));
            assertEquals(returnAt, loan.getDate("return_at").toLocalDate());
            assertFalse(Book.<Book>findFirst("isbn = ?", "978-5-17").getBoolean("taked"));
        });
        // After the return no open loan remains, so the reader column is empty again.
        verifyThat("#tableBooksView", containsRow("Война и мир", "978-5-17", "Толстой", "нет", ""));
    }
}
