package org.privemex.app;

import org.javalite.activejdbc.Model;

/**
 * A book of the library, table books. The getters feed the books table, the book pane and the
 * forms.
 */
public class Book extends Model {

    public String getName() {
        return getString("name");
    }

    public String getIsbn() {
        return getString("isbn");
    }

    public String getAuthor() {
        return getString("author");
    }

    public String getTakedAsStr() {
        // The taked flag is shown in the books table as "да" or "нет".
        return getBoolean("taked") ? "да" : "нет";
    }

    /**
     * Full name of the reader who has the book now, empty when the book is free.
     */
    public String getUserName() {
        User user = getTakedUser();
        // A free book gives an empty string, not null, so the table cell and the pane label show
        // blank.
        return user == null ? "" : user.getName();
    }

    /**
     * The open loan of this book, or null when it is free.
     */
    public BooksUsers getTakedRelation() {
        // Returned loans stay in the table, so only the row with wasreturn false is taken. If
        // there is more than one such row, findFirst returns only one of them.
        return BooksUsers.withConnection(() -> BooksUsers.findFirst("book_id = ? AND wasreturn = ?", getId(), false));
    }

    /**
     * The reader of the open loan, or null; both rows are read on one connection.
     */
    public User getTakedUser() {
        return BooksUsers.withConnection(() -> {
            BooksUsers booksUsers = getTakedRelation();
            return booksUsers == null ? null : booksUsers.getUser();
        });
    }
}
