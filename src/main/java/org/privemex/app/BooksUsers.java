package org.privemex.app;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.function.Supplier;

import org.javalite.activejdbc.Base;
import org.javalite.activejdbc.Model;

/**
 * A loan of a book to a reader, table books_users. The row stays after the return, with wasreturn
 * and return_at set.
 */
public class BooksUsers extends Model {
    /**
     * This is the day.month.year form the tables, the panes and the test helper shown all use.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    /**
     * The tables call the getters after their connection is closed, so a read of another row
     * opens one for itself when the thread has none.
     */
    static <T> T withConnection(Supplier<T> read) {
        // An open connection is reused, so a nested read (getTakedUser calling getTakedRelation)
        // does not close the outer caller's connection.
        if (Base.hasConnection()) {
            return read.get();
        }
        Base.open();
        try {
            return read.get();
        } finally {
            // This only closes the connection opened just above. A connection that already existed
            // is left to its owner.
            Base.close();
        }
    }

    private Book getBook() {
        return withConnection(() -> Book.findById(get("book_id")));
    }

    User getUser() {
        return withConnection(() -> User.findById(get("user_id")));
    }

    public String getBookName() {
        return getBook().getName();
    }

    public String getBookISBN() {
        return getBook().getIsbn();
    }

    public String getBookAuthor() {
        return getBook().getAuthor();
    }

    public String getUserName() {
        return getUser().getName();
    }

    public String getUserNumber() {
        return getUser().getNumber();
    }

    public String getTakedAtAsStr() {
        return getTakedAt().format(DATE_FORMAT);
    }

    public String getHowManyDaysAsStr() {
        return getString("howmanydays");
    }

    public String getTakedStopAtAsStr() {
        return getTakedStopAt().format(DATE_FORMAT);
    }

    public String getReturnAtAsStr() {
        LocalDate returnAt = getReturnAt();
        return returnAt == null ? "" : returnAt.format(DATE_FORMAT);
    }

    public String getTakedTimeOutYesNo() {
        return getTimeOutDays() > 0 ? "да" : "нет";
    }

    public String getTakedTimeOutWithNull() {
        // The result is always a number, with 0 included. getTakedTimeOutAsStr leaves 0 blank
        // instead.
        return String.valueOf(getTimeOutDays());
    }

    public String getTakedTimeOutAsStr() {
        long days = getTimeOutDays();
        return days > 0 ? String.valueOf(days) : "";
    }

    /**
     * Days from the start of the loan to the return, or to today while the book is out.
     */
    public String getTotalTakedTime() {
        // Taken 01.01.2026 and returned 15.01.2026 gives 14. The first day is not counted.
        return String.valueOf(ChronoUnit.DAYS.between(getTakedAt(), getEndAt()));
    }

    private LocalDate getTakedAt() {
        return getDate("taked_at").toLocalDate();
    }

    private LocalDate getTakedStopAt() {
        // The due date is the start plus howmanydays: 01.01.2026 + 10 gives 11.01.2026.
        return getTakedAt().plusDays(getInteger("howmanydays"));
    }

    private LocalDate getReturnAt() {
        java.sql.Date returnAt = getDate("return_at");
        return returnAt == null ? null : returnAt.toLocalDate();
    }

    private LocalDate getEndAt() {
        LocalDate returnAt = getReturnAt();
        // An open loan counts up to today, so overdue and total days grow every day until the
        // return.
        return returnAt == null ? LocalDate.now() : returnAt;
    }

    /**
     * Overdue days: from the due date to the return, or to today while the book is out; 0 when
     * that is not past the due date.
     */
    private long getTimeOutDays() {
        // Due 11.01 and returned 15.01 gives 4. Returned 08.01 gives -3, which is clamped to 0.
        return Math.max(0, ChronoUnit.DAYS.between(getTakedStopAt(), getEndAt()));
    }
}
