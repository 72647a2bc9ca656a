package org.privemex.app;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.javalite.activejdbc.Base;

/**
 * Switches the single main window between views and opens modal forms; after each database write
 * it pushes the saved record into the main view so the table matches the database.
 */
public class AppManager {
    private Scene scene;
    private Stage stage;
    private MainController mainController;

    public void initialize() {

    }

    /**
     * The scene is reused for every full-window view; only its root is swapped, so the window
     * keeps its size and position.
     */
    public AppManager(Scene scene, Stage stage) {
        this.scene = scene;
        this.stage = stage;
    }

    /**
     * Отобразить вью входа
     */
    public void showLoginView() {
        stage.setTitle("Библиотека | Аутентификация");

        URL view_login_path = AppManager.class.getResource("/views/login.fxml");
        FXMLLoader loader = new FXMLLoader(view_login_path);

        Parent root = null;
        try {
            // On a load failure the trace is printed and root stays null; the next step then calls
            // a method on a null controller, so a missing or broken FXML file ends in a
            // NullPointerException.
            root = loader.load();
        } catch (IOException err) {
            err.printStackTrace();
        }

        // The controller is only available after load(), so wiring has to happen after this point
        // and before the view is used.
        LoginController controller = loader.getController();
        controller.initController(this);

        scene.setRoot(root);
    }

    /**
     * Отобразить главное вью
     */
    public void showMainView() {
        stage.setTitle("Библиотека");

        URL view_main_path = AppManager.class.getResource("/views/main.fxml");
        FXMLLoader loader = new FXMLLoader(view_main_path);

        Parent root = null;
        try {
            root = loader.load();
        } catch (IOException err) {
            err.printStackTrace();
        }

        // The reference is kept because every add and update method below reports back through it;
        // calling one before showMainView has run fails on a null controller.
        MainController mainController = loader.getController();
        mainController.initController(this);

        this.mainController = mainController;

        scene.setRoot(root);
    }

    /**
     * Отобразить вью формы добавления книги
     */
    public void showFormBookAddView() {
        URL view_form_book_add_path = AppManager.class.getResource("/views/modalAddBook.fxml");
        FXMLLoader loader = new FXMLLoader(view_form_book_add_path);

        Parent root = null;
        try {
            root = loader.load();
        } catch (IOException err) {
            err.printStackTrace();
        }

        // The StackPane is only a placeholder, because a Scene cannot be built without a root; it
        // is replaced on the next lines.
        Scene modalScene = new Scene(new StackPane());
        // A transparent stage has no system title bar or close button, so the form's own cancel
        // button is the normal way to close it.
        Stage modalStage = new Stage(StageStyle.TRANSPARENT);
        // Application-modal blocks input to every other window until the form closes, so the main
        // table cannot change while the form is open.
        modalStage.initModality(Modality.APPLICATION_MODAL);
        modalScene.setRoot(root);
        modalStage.setScene(modalScene);

        FormBookAddController controller = loader.getController();
        // The form gets its own stage so its buttons can close just this window.
        controller.initController(this, modalStage);

        modalStage.show();
    }

    /**
     * Отобразить вью формы реактирования книги
     * @param book
     */
    public void showFormBookEditView(final Book book) {
        URL view_form_book_edit_path = AppManager.class.getResource("/views/modalEditBook.fxml");
        FXMLLoader loader = new FXMLLoader(view_form_book_edit_path);

        Parent root = null;
        try {
            root = loader.load();
        } catch (IOException err) {
            err.printStackTrace();
        }

        Scene modalScene = new Scene(new StackPane());
        Stage modalStage = new Stage(StageStyle.TRANSPARENT);
        modalStage.initModality(Modality.APPLICATION_MODAL);
        modalScene.setRoot(root);
        modalStage.setScene(modalScene);

        FormBookEditController controller = loader.getController();
        controller.initController(this, modalStage);
        // Must follow initController: the fields are filled from the given book, and the form's
        // save sends back the id shown there.
        controller.setBookValues(book);

        modalStage.show();
    }

    /**
     * Отобразить вью формы добавления пользователя
     */
    public void showFormUserAddView() {
        URL view_form_user_add_path = AppManager.class.getResource("/views/modalAddUser.fxml");
        FXMLLoader loader = new FXMLLoader(view_form_user_add_path);

        Parent root = null;
        try {
            root = loader.load();
        } catch (IOException err) {
            err.printStackTrace();
        }

        Scene modalScene = new Scene(new StackPane());
        Stage modalStage = new Stage(StageStyle.TRANSPARENT);
        modalStage.initModality(Modality.APPLICATION_MODAL);
        modalScene.setRoot(root);
        modalStage.setScene(modalScene);

        FormUserAddController controller = loader.getController();
        controller.initController(this, modalStage);

        modalStage.show();
    }

    /**
     * Отобразить вью формы реактирования пользователя
     * @param user
     */
    public void showFormUserEditView(final User user) {
        URL view_form_user_edit_path = AppManager.class.getResource("/views/modalEditUser.fxml");
        FXMLLoader loader = new FXMLLoader(view_form_user_edit_path);

        Parent root = null;
        try {
            root = loader.load();
        } catch (IOException err) {
            err.printStackTrace();
        }

        Scene modalScene = new Scene(new StackPane());
        Stage modalStage = new Stage(StageStyle.TRANSPARENT);
        modalStage.initModality(Modality.APPLICATION_MODAL);
        modalScene.setRoot(root);
        modalStage.setScene(modalScene);

        FormUserEditController controller = loader.getController();
        controller.initController(this, modalStage);
        // The hidden id field filled here is what the save handler parses; if it is empty, saving
        // throws a NumberFormatException.
        controller.setUserValues(user);

        modalStage.show();
    }

    /**
     * Отобразить вью формы выдачи книги пользователю
     */
    public void showFormBookGiveView(final Book book) {
        URL view_form_book_give_path = AppManager.class.getResource("/views/modalGiveBook.fxml");
        FXMLLoader loader = new FXMLLoader(view_form_book_give_path);

        Parent root = null;
        try {
            root = loader.load();
        } catch (IOException err) {
            err.printStackTrace();
        }

        Scene modalScene = new Scene(new StackPane());
        Stage modalStage = new Stage(StageStyle.TRANSPARENT);
        modalStage.initModality(Modality.APPLICATION_MODAL);
        modalScene.setRoot(root);
        modalStage.setScene(modalScene);

        FormBookGiveController controller = loader.getController();
        controller.initController(this, modalStage);
        controller.setBookValues(book);

        // The connection is opened only long enough to read every user for the combo box and is
        // closed before the form is shown; the list is held in memory after that.
        Base.open();
        List<User> users = User.findAll();
        controller.setUsersValues(users);
        Base.close();

        modalStage.show();
    }

    /**
     * Отобразить вью формы возврата книги от пользователя
     */
    public void showFormBookTakeView(final Book book) {
        URL view_form_book_take_path = AppManager.class.getResource("/views/modalTakeBook.fxml");
        FXMLLoader loader = new FXMLLoader(view_form_book_take_path);

        Parent root = null;
        try {
            root = loader.load();
        } catch (IOException err) {
            err.printStackTrace();
        }

        Scene modalScene = new Scene(new StackPane());
        Stage modalStage = new Stage(StageStyle.TRANSPARENT);
        modalStage.initModality(Modality.APPLICATION_MODAL);
        modalScene.setRoot(root);
        modalStage.setScene(modalScene);

        FormBookTakeController controller = loader.getController();
        controller.initController(this, modalStage);
        // The form reads the book's current loan and user through the Book model; a book with no
        // open loan gives null there and the form fails while filling its labels.
        controller.setBooksUsersValues(book);

        modalStage.show();
    }

    /**
     * Добавить книгу в БД и на главный экран
     * @param name
     * @param isbn
     * @param author
     */
    public void addBookToDatabase(String name, String isbn, String author) {
        // Each write opens and closes its own connection, also when saveIt throws.
        Base.open();
        Book book = new Book();
        book.set("name", name);
        book.set("isbn", isbn);
        book.set("author", author);

        try {
            book.saveIt();
        } finally {
            Base.close();
        }

        // Runs after the connection is closed, so the table receives the saved record, including
        // its generated id.
        mainController.addBookToTableView(book);
    }

    /**
     * Обновить информацию о книге в БД и на главном экране
     * @param id
     * @param name
     * @param isbn
     * @param author
     */
    public void updateBookToDatabase(int id, String name, String isbn, String author) {
        Base.open();

        Book book;
        try {
            // If there is no row with this id, findById gives null and the next line throws.
            book = Book.findById(id);
            book.set("name", name);
            book.set("isbn", isbn);
            book.set("author", author);

            book.saveIt();
        } finally {
            Base.close();
        }

        mainController.updateBookToTableView(book);
    }

    /**
     * Добавить пользователя в БД и на главный экран
     * @param sname
     * @param fname
     * @param mname
     * @param number
     */
    public void addUserToDatabase(String sname, String fname, String mname, String number) {
        Base.open();
        User user = new User();
        user.set("sname", sname);
        user.set("fname", fname);
        user.set("mname", mname);
        user.set("number", number);

        try {
            user.saveIt();
        } finally {
            Base.close();
        }

        mainController.addUserToTableView(user);
    }

    /**
     * Обновить информацию о пользователе в БД и на главном экране
     * @param id
     * @param sname
     * @param fname
     * @param mname
     * @param number
     */
    public void updateUserToDatabase(int id, String sname, String fname, String mname, String number) {
        Base.open();

        User user;
        try {
            user = User.findById(id);
            user.set("sname", sname);
            user.set("fname", fname);
            user.set("mname", mname);
            user.set("number", number);

            user.saveIt();
        } finally {
            Base.close();
        }

        mainController.updateUserToTableView(user);
    }

    /**
     * Добавить информацию о книге, которую пользователь взял в БД и на главном экране
     * и обновить статус книги
     * @param howmanydays
     * @param user
     * @param taked_at
     */
    public void addBookGiveToDatabase(int book_id, int howmanydays, User user, LocalDate taked_at) {
        // A loan is recorded as a new BooksUsers row, and the book is flagged as taken. Both saves
        // are one transaction, so a failure between them leaves neither.
        Base.open();
        BooksUsers booksUsers = new BooksUsers();

        booksUsers.setInteger("book_id", book_id);
        booksUsers.setInteger("user_id", user.getInteger("id"));
        booksUsers.setDate("taked_at", taked_at);
        booksUsers.setInteger("howmanydays", howmanydays);

        Book book;
        try {
            Base.openTransaction();
            booksUsers.saveIt();
            // The book is read again after the loan is saved, so the main view receives the stored
            // state.
            book = Book.findById(book_id);
            book.setBoolean("taked", true);
            book.saveIt();
            Base.commitTransaction();
        } catch (RuntimeException err) {
            Base.rollbackTransaction();
            throw err;
        } finally {
            Base.close();
        }

        mainController.addBooksUsersToTableView(booksUsers);
        mainController.updateBookToTableView(book);
    }

    /**
     * Обновить информацию о книге, которую пользователь взял в БД и на главном экране
     * и обновить статус книги
     * @param return_at
     */
    public void addBookTakeToDatabase(int books_users_id, LocalDate return_at) {
        // A return closes the existing loan row in place rather than deleting it, so the loan
        // history is kept. The row's book_id is then used to clear the taken flag, in the same
        // transaction.
        Base.open();

        BooksUsers booksUsers;
        Book book;
        try {
            Base.openTransaction();
            booksUsers = BooksUsers.findById(books_users_id);

            booksUsers.setBoolean("wasreturn", true);
            booksUsers.setDate("return_at", return_at);

            booksUsers.saveIt();

            book = Book.findById(booksUsers.getInteger("book_id"));
            book.setBoolean("taked", false);
            book.saveIt();
            Base.commitTransaction();
        } catch (RuntimeException err) {
            Base.rollbackTransaction();
            throw err;
        } finally {
            Base.close();
        }

        mainController.updateBookToTableView(book);
        mainController.updateBooksUsersToTableView(booksUsers);
    }
}
