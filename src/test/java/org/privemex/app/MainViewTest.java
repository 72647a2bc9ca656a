/*
 * Checks the main view after sign-in on seeded rows: the three tables, the book and reader panes,
 * the buttons that a book's state enables, and signing out back to the login view. The second test
 * checks the BooksUsers date arithmetic on model objects alone, without the UI.
 */
package org.privemex.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.testfx.api.FxAssert.verifyThat;
import static org.testfx.matcher.base.NodeMatchers.isDisabled;
import static org.testfx.matcher.base.NodeMatchers.isEnabled;
import static org.testfx.matcher.control.LabeledMatchers.hasText;
import static org.testfx.matcher.control.TableViewMatchers.containsRow;
import static org.testfx.matcher.control.TableViewMatchers.hasNumRows;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class MainViewTest extends AppTest {
    @Test
    void signInShowsTablesAndPanesThenSignsOut() {
        // Taken 20 days ago for 10 days, so due 10 days ago: 10 days overdue and 20 in total, the
        // last three values of the loan row.
        LocalDate takedAt = LocalDate.now().minusDays(20);
        db(() -> {
            Book taken = book("Война и мир", "978-5-17", "Толстой", true);
            book("Отцы и дети", "978-5-04", "Тургенев", false);
            User reader = user("Петров", "Иван", "Иванович", "A-17");
            user("Сидорова", "Анна", "Петровна", "B-02");
            loan(taken, reader, takedAt, 10);
        });

        signIn();
        assertEquals("Библиотека", stage.getTitle());
        verifyThat("#tableBooksView", containsRow("Война и мир", "978-5-17", "Толстой", "да", "Петров Иван Иванович"));
        verifyThat("#tableBooksView", containsRow("Отцы и дети", "978-5-04", "Тургенев", "нет", ""));
        // Exactly two, since emptyTables cleared the users table before this test.
        verifyThat("#tableUsersView", hasNumRows(2));
        verifyThat("#tableUsersView", containsRow("Сидорова", "Анна", "Петровна", "B-02"));
        verifyThat("#tableBooksUsersView", containsRow("Война и мир", "978-5-17", "Толстой", "Петров Иван Иванович", "A-17",
                shown(takedAt), "10", shown(takedAt.plusDays(10)), "", "да", "10", "20"));

        // The taken book fills the pane from its open loan, and taking it back is the only move
        // allowed.
        clickOn(textIn("#tableBooksView", "Война и мир"));
        verifyThat("#labelUserBookFullname", hasText("Петров Иван Иванович"));
        verifyThat("#labelUserBookTakeStopTime", hasText(shown(takedAt.plusDays(10))));
        verifyThat("#labelUserBookTakeTimeOut", hasText("10"));
        verifyThat("#btnToGiveBook", isDisabled());
        verifyThat("#btnToTakeBook", isEnabled());

        // With no open loan getUserName gives an empty string, so the reader label is cleared.
        clickOn(textIn("#tableBooksView", "Отцы и дети"));
        verifyThat("#labelBookAuthor", hasText("Тургенев"));
        verifyThat("#labelUserBookFullname", hasText(""));
        verifyThat("#btnToGiveBook", isEnabled());
        verifyThat("#btnToTakeBook", isDisabled());
        verifyThat("#btnToRemoveBook", isDisabled());

        clickOn("Читатели");
        clickOn(textIn("#tableUsersView", "Сидорова"));
        verifyThat("#labelUserMname", hasText("Петровна"));
        verifyThat("#labelUserNumber", hasText("B-02"));

        clickOn("#btnSignOut");
        assertEquals("Библиотека | Аутентификация", stage.getTitle());
        verifyThat("#btnSignIn", isEnabled());
    }

    @Test
    void overdueAndTotalDaysCountToTheReturn() {
        db(() -> {
            Book book = book("Война и мир", "978-5-17", "Толстой", false);
            User reader = user("Петров", "Иван", "Иванович", "A-17");

            BooksUsers late = loan(book, reader, LocalDate.of(2026, 1, 1), 10);
            // return_at is set only on the model, without saving, and the getters read it from
            // there. Taken for 10 days and back on day 15: due on the 11th, so 4 days overdue and
            // 14 days in total.
            late.setDate("return_at", LocalDate.of(2026, 1, 15));
            assertEquals("11.01.2026", late.getTakedStopAtAsStr());
            assertEquals("15.01.2026", late.getReturnAtAsStr());
            assertEquals("да", late.getTakedTimeOutYesNo());
            assertEquals("4", late.getTakedTimeOutWithNull());
            assertEquals("4", late.getTakedTimeOutAsStr());
            assertEquals("14", late.getTotalTakedTime());

            // Back on day 8, three days before the due date: the difference is -3 and is clamped
            // to 0. So the loan is not overdue, shows 0 in the WithNull form and an empty string
            // in the other, and its total is 7 days.
            BooksUsers inTime = loan(book, reader, LocalDate.of(2026, 1, 1), 10);
            inTime.setDate("return_at", LocalDate.of(2026, 1, 8));
            assertEquals("нет", inTime.getTakedTimeOutYesNo());
            assertEquals("0", inTime.getTakedTimeOutWithNull());
            assertEquals("", inTime.getTakedTimeOutAsStr());
            assertEquals("7", inTime.getTotalTakedTime());
        });
    }
}
