/*
 * Drives a window of three tables (books, users and book loans) loaded from the database through
 * ActiveJDBC, plus detail labels and buttons that open forms through AppManager. FXML injection
 * fills the annotated fields. initialize then runs the three loaders, each of which opens a
 * connection, copies every record into an observable list bound to its table and closes the
 * connection. initController must run next: it stores AppManager and attaches the button and mouse
 * handlers. A book click updates currentBook, the detail pane and which buttons are enabled. The
 * add and update methods let forms push changed records into the bound lists, so rows refresh
 * without a reload.
 */
package org.privemex.app;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

import org.javalite.activejdbc.Base;

public class MainController {

	private AppManager appManager;
	/**
	 * Book picked by the last press in the books table, or null when the press hit no book; it is
	 * also set after a book update.
	 */
	private Book currentBook;

	/**
	 * Backing lists for the three tables; once bound by setItems, any add or set on them redraws
	 * the matching table.
	 */
	private ObservableList<Book> booksList = FXCollections.observableArrayList();
	private ObservableList<User> usersList = FXCollections.observableArrayList();
	private ObservableList<BooksUsers> booksUsersList = FXCollections.observableArrayList();

	@FXML private TableView<Book> tableBooksView;
	@FXML private TableColumn<Book, String> nameColumn;
	@FXML private TableColumn<Book, String> isbnColumn;
	@FXML private TableColumn<Book, String> authorColumn;
	@FXML private TableColumn<Book, String> takedAsStrColumn;
	@FXML private TableColumn<Book, String> userNameColumn;

	@FXML private TableView<User> tableUsersView;
	@FXML private TableColumn<User, String> snameColumn;
	@FXML private TableColumn<User, String> fnameColumn;
	@FXML private TableColumn<User, String> mnameColumn;
	@FXML private TableColumn<User, String> numberColumn;

	@FXML private TableView<BooksUsers> tableBooksUsersView;
	@FXML private TableColumn<BooksUsers, String> booksUsersBookNameColumn;
	@FXML private TableColumn<BooksUsers, String> booksUsersBookISBNColumn;
	@FXML private TableColumn<BooksUsers, String> booksUsersBookAuthorColumn;
	@FXML private TableColumn<BooksUsers, String> booksUsersUserNameColumn;
	@FXML private TableColumn<BooksUsers, String> booksUsersUserNumberColumn;
	@FXML private TableColumn<BooksUsers, String> booksUsersTakeStartAtColumn;
	@FXML private TableColumn<BooksUsers, String> booksUsersHowManyDaysColumn;
	@FXML private TableColumn<BooksUsers, String> booksUsersTakeStopAtColumn;
	@FXML private TableColumn<BooksUsers, String> booksUsersReturnAtColumn;
	@FXML private TableColumn<BooksUsers, String> booksUsersTimeOutColumn;
	@FXML private TableColumn<BooksUsers, String> booksUsersTimeOutDaysColumn;
	@FXML private TableColumn<BooksUsers, String> booksUsersTimeTotalColumn;

	@FXML private Label labelBookName;
	@FXML private Label labelBookIsbn;
	@FXML private Label labelBookAuthor;
	@FXML private Label labelUserBookFullname;
	@FXML private Label labelUserBookNumber;
	@FXML private Label labelUserBookTakeStartTime;
	@FXML private Label labelUserBookHowManyDays;
	@FXML private Label labelUserBookTakeStopTime;
	@FXML private Label labelUserBookTakeTimeOut;
	@FXML private Label labelUserSname;
	@FXML private Label labelUserFname;
	@FXML private Label labelUserMname;
	@FXML private Label labelUserNumber;

	@FXML private Button btnBookAdd;
	@FXML private Button btnUserAdd;
	@FXML private Button btnSignOut;
	@FXML private Button btnToEditBook;
	@FXML private Button btnToGiveBook;
	@FXML private Button btnToTakeBook;
	@FXML private Button btnToRemoveBook;
	@FXML private Button btnToEditUser;
	@FXML private Button btnToRemoveUser;

	public void initialize () {
		initBooksTable();
		initUsersTable();
		initBooksUsersTable();
	}

	private void initBooksTable () {
		// PropertyValueFactory looks up each value by property name, so "takedAsStr" reads a
		// takedAsStrProperty() or getTakedAsStr() on Book; a name with no such method leaves the
		// column blank.
		nameColumn.setCellValueFactory(new PropertyValueFactory<Book, String>("name"));
		isbnColumn.setCellValueFactory(new PropertyValueFactory<Book, String>("isbn"));
		authorColumn.setCellValueFactory(new PropertyValueFactory<Book, String>("author"));
		takedAsStrColumn.setCellValueFactory(new PropertyValueFactory<Book, String>("takedAsStr"));
		userNameColumn.setCellValueFactory(new PropertyValueFactory<Book, String>("userName"));

		// ActiveJDBC queries run on a connection attached to the current thread, so findAll must
		// sit between open and close.
		Base.open();

		// Records are copied into the observable list, which stays bound to the table after the
		// connection is closed.
		List<Book> tmpBooksList = Book.findAll();
		for (Book item : tmpBooksList) {
			booksList.add(item);
		}

		Base.close();

		tableBooksView.setItems(booksList);
	}

	public void initUsersTable () {
		snameColumn.setCellValueFactory(new PropertyValueFactory<User, String>("sname"));
		fnameColumn.setCellValueFactory(new PropertyValueFactory<User, String>("fname"));
		mnameColumn.setCellValueFactory(new PropertyValueFactory<User, String>("mname"));
		numberColumn.setCellValueFactory(new PropertyValueFactory<User, String>("number"));

		Base.open();

		List<User> tmpUsersList = User.findAll();
		for (User item : tmpUsersList) {
			usersList.add(item);
		}

		Base.close();

		tableUsersView.setItems(usersList);
	}

	public void initBooksUsersTable () {
		booksUsersBookNameColumn.setCellValueFactory(new PropertyValueFactory<BooksUsers, String>("bookName"));
		booksUsersBookISBNColumn.setCellValueFactory(new PropertyValueFactory<BooksUsers, String>("bookISBN"));
		booksUsersBookAuthorColumn.setCellValueFactory(new PropertyValueFactory<BooksUsers, String>("bookAuthor"));
		booksUsersUserNameColumn.setCellValueFactory(new PropertyValueFactory<BooksUsers, String>("userName"));
		booksUsersUserNumberColumn.setCellValueFactory(new PropertyValueFactory<BooksUsers, String>("userNumber"));
		// Date and duration columns read string getters on BooksUsers rather than raw column
		// values, so the formatting lives in the model.
		booksUsersTakeStartAtColumn.setCellValueFactory(new PropertyValueFactory<BooksUsers, String>("takedAtAsStr"));
		booksUsersHowManyDaysColumn.setCellValueFactory(new PropertyValueFactory<BooksUsers, String>("howManyDaysAsStr"));
		booksUsersTakeStopAtColumn.setCellValueFactory(new PropertyValueFactory<BooksUsers, String>("takedStopAtAsStr"));
		booksUsersReturnAtColumn.setCellValueFactory(new PropertyValueFactory<BooksUsers, String>("returnAtAsStr"));
		booksUsersTimeOutColumn.setCellValueFactory(new PropertyValueFactory<BooksUsers, String>("takedTimeOutYesNo"));
		booksUsersTimeOutDaysColumn.setCellValueFactory(new PropertyValueFactory<BooksUsers, String>("takedTimeOutWithNull"));
		booksUsersTimeTotalColumn.setCellValueFactory(new PropertyValueFactory<BooksUsers, String>("totalTakedTime"));

		Base.open();

		List<BooksUsers> tmpBooksUsersList = BooksUsers.findAll();
		for (BooksUsers item : tmpBooksUsersList) {
			booksUsersList.add(item);
		}

		Base.close();

		tableBooksUsersView.setItems(booksUsersList);
	}

	/**
	 * Must be called after initialize, because it attaches handlers to injected controls. The
	 * appManager parameter is captured by the anonymous handlers as well as stored in the field.
	 */
	public void initController (AppManager appManager) {
		this.appManager = appManager;

		// The handlers read currentBook when they fire, not when they are built. Each button
		// therefore acts on the book selected at click time.
		btnBookAdd.setOnAction(new EventHandler<ActionEvent>() {
			@Override public void handle(ActionEvent event) {appManager.showFormBookAddView();}
		});

		btnUserAdd.setOnAction(new EventHandler<ActionEvent>() {
			@Override public void handle(ActionEvent event) {appManager.showFormUserAddView();}
		});

		btnSignOut.setOnAction(new EventHandler<ActionEvent>() {
			@Override public void handle(ActionEvent event) {appManager.showLoginView();}
		});

		btnToEditBook.setOnAction(new EventHandler<ActionEvent>() {
			@Override public void handle(ActionEvent event) {appManager.showFormBookEditView(currentBook);}
		});

		btnToGiveBook.setOnAction(new EventHandler<ActionEvent>() {
			@Override public void handle(ActionEvent event) {appManager.showFormBookGiveView(currentBook);}
		});

		btnToTakeBook.setOnAction(new EventHandler<ActionEvent>() {
			@Override public void handle(ActionEvent event) {appManager.showFormBookTakeView(currentBook);}
		});

		btnToRemoveBook.setOnAction(new EventHandler<ActionEvent>() {
			@Override public void handle(ActionEvent event) {
			}
		});

		// Single and double primary presses are told apart by click count. The first press of a
		// double click arrives with count 1, so the row is selected and shown in the pane before
		// the second press opens the edit form.
		tableBooksView.setOnMousePressed(new EventHandler<MouseEvent>() {
			@Override public void handle(MouseEvent event) {
				if (event.isPrimaryButtonDown() && (event.getClickCount() == 1)){
					Node node = (Node) event.getTarget();

					// the click target may be the row itself or a cell/text nested up to two levels inside it
					TableRow row = null;


					if (node instanceof TableRow) {
						row = (TableRow) node;
					}

					else if (node.getParent() instanceof TableRow) {
						row = (TableRow) node.getParent();
					}

					else if (node.getParent().getParent() instanceof TableRow) {
						row = (TableRow) node.getParent().getParent();
					}

					// A press that resolves to no row, such as on a column header, clears
					// currentBook and disables the edit, give and take buttons, so they cannot act
					// on a stale book.
					if (row == null) {
						MainController.this.setBooksButtonsBarActive(true, null);
						MainController.this.setCurrentBook(null);
					}

					else {
						Book item = (Book) row.getItem();

						// Filler rows below the last record are still TableRow instances but hold
						// no item, so they are handled like a press outside any row.
						if (item == null) {
							MainController.this.setBooksButtonsBarActive(true, null);
							MainController.this.setCurrentBook(null);
						}

						else {
							MainController.this.setBooksButtonsBarActive(false, item);
							MainController.this.setCurrentBook(item);
							MainController.this.showBookInPane(item);
						}
					}
				}

				// The double-click path passes the clicked item straight to the edit form instead
				// of going through the currentBook field.
				if (event.isPrimaryButtonDown() && (event.getClickCount() == 2)){
					Node node = (Node) event.getTarget();

					TableRow row = null;


					if (node instanceof TableRow) {
						row = (TableRow) node;
					}

					else if (node.getParent() instanceof TableRow) {
						row = (TableRow) node.getParent();
					}

					else if (node.getParent().getParent() instanceof TableRow) {
						row = (TableRow) node.getParent().getParent();
					}

					if (row == null) {
						MainController.this.setBooksButtonsBarActive(true, null);
						MainController.this.setCurrentBook(null);
					}

					else {
						Book item = (Book) row.getItem();

						if (item == null) {
							MainController.this.setBooksButtonsBarActive(true, null);
							MainController.this.setCurrentBook(null);
						}

						else {
							MainController.this.setBooksButtonsBarActive(false, item);
							MainController.this.setCurrentBook(item);
							appManager.showFormBookEditView(item);
						}
					}
				}
			}
		});

		tableUsersView.setOnMousePressed(new EventHandler<MouseEvent>() {
			@Override public void handle(MouseEvent event) {
				if (event.isPrimaryButtonDown() && (event.getClickCount() == 1)){
					Node node = (Node) event.getTarget();

					// the click target may be the row itself or a cell/text nested up to two levels inside it
					TableRow row = null;


					if (node instanceof TableRow) {
						row = (TableRow) node;
					}

					else if (node.getParent() instanceof TableRow) {
						row = (TableRow) node.getParent();
					}

					else if (node.getParent().getParent() instanceof TableRow) {
						row = (TableRow) node.getParent().getParent();
					}

					// Unlike the books table, a press on no row or on an empty row leaves the user
					// pane showing the previous user.
					if (row != null) {
						User item = (User) row.getItem();

						if (item != null) {
							MainController.this.showUserInPane(item);
						}
					}
				}

				if (event.isPrimaryButtonDown() && (event.getClickCount() == 2)){
					Node node = (Node) event.getTarget();

					TableRow row = null;


					if (node instanceof TableRow) {
						row = (TableRow) node;
					}

					else if (node.getParent() instanceof TableRow) {
						row = (TableRow) node.getParent();
					}

					else if (node.getParent().getParent() instanceof TableRow) {
						row = (TableRow) node.getParent().getParent();
					}

					if (row != null) {
						User item = (User) row.getItem();

						// A double click on a user row opens the edit form for that row's User;
						// there is no current-user field to keep in step.
						if (item != null) {
							appManager.showFormUserEditView(item);
						}
					}
				}
			}
		});
	}

	/**
	 * The borrower labels are filled only when the book's taked flag is set and are blanked
	 * otherwise, so a borrower shown for an earlier book does not remain on screen.
	 */
	public void showBookInPane (Book book) {
		labelBookName.setText(book.getName());
		labelBookIsbn.setText(book.getIsbn());
		labelBookAuthor.setText(book.getAuthor());

		if (book.getBoolean("taked")) {
			// The borrower and loan record are fetched from the Book model; their getters supply
			// the name, number and dates shown below.
			User user = book.getTakedUser();
			BooksUsers booksUsers = book.getTakedRelation();

			labelUserBookFullname.setText(user.getName());
			labelUserBookNumber.setText(user.getString("number"));
			labelUserBookTakeStartTime.setText(booksUsers.getTakedAtAsStr());
			// howmanydays is shown as the raw column string, while the start, stop and overdue
			// values come from formatting getters.
			labelUserBookHowManyDays.setText(booksUsers.getString("howmanydays"));
			labelUserBookTakeStopTime.setText(booksUsers.getTakedStopAtAsStr());
			labelUserBookTakeTimeOut.setText(booksUsers.getTakedTimeOutAsStr());
		}

		else {
			labelUserBookFullname.setText("");
			labelUserBookNumber.setText("");
			labelUserBookTakeStartTime.setText("");
			labelUserBookHowManyDays.setText("");
			labelUserBookTakeStopTime.setText("");
			labelUserBookTakeTimeOut.setText("");
		}
	}

	public void showUserInPane (User user) {
		labelUserSname.setText(user.getSname());
		labelUserFname.setText(user.getFname());
		labelUserMname.setText(user.getMname());
		labelUserNumber.setText(user.getNumber());
	}

	/**
	 * Appends to the bound list, so the new book shows up as the last row without a database
	 * reload.
	 */
	public void addBookToTableView (Book book) {
		booksList.add(book);
	}

	/**
	 * Rows are matched on the integer id column, not on object identity, so a freshly loaded
	 * instance of the same record replaces the one shown. With listed ids [3, 7, 9] and a book of
	 * id 7, targetIndex becomes 1.
	 */
	public void updateBookToTableView (Book book) {
		int index = 0;
		int targetIndex = -1;
		for (Book item : booksList) {
			// equals is needed because getInteger returns a boxed Integer; == would compare
			// references and can fail for ids outside the small cached range.
			if (book.getInteger("id").equals(item.getInteger("id"))) {
				targetIndex = index;
				break;
			}
			index++;
		}

		booksList.set(targetIndex, book);
		// After the swap the row is reselected and focused, and the pane, currentBook and buttons
		// are refreshed, leaving the window as if the user had just clicked the updated book.
		tableBooksView.getSelectionModel().clearAndSelect(targetIndex);
		tableBooksView.getFocusModel().focus(targetIndex);
		showBookInPane(book);
		setCurrentBook(book);
		setBooksButtonsBarActive(false, book);
	}

	/**
	 * Matches loans by id in the same way as books, with ids [4, 5] and a loan of id 5 giving
	 * targetIndex 1.
	 */
	public void updateBooksUsersToTableView (BooksUsers booksUsers) {
		int index = 0;
		int targetIndex = -1;
		for (BooksUsers item : booksUsersList) {
			if (booksUsers.getInteger("id").equals(item.getInteger("id"))) {
				targetIndex = index;
				break;
			}
			index++;
		}

		// A loan whose id is not in the list is ignored, leaving the table unchanged rather than
		// adding it.
		if (targetIndex > -1) {
			booksUsersList.set(targetIndex, booksUsers);
		}
	}

	/**
	 * Appends to the bound list; the new user appears as the last row of the users table.
	 */
	public void addUserToTableView (User user) {
		usersList.add(user);
	}

	/**
	 * Appends a loan record to the bound list, so the loans table shows it at once.
	 */
	public void addBooksUsersToTableView (BooksUsers booksUsers) {
		booksUsersList.add(booksUsers);
	}

	/**
	 * Finds the user by id like the book update, then reselects and focuses that row and refreshes
	 * the user pane; book selection and buttons are not touched.
	 */
	public void updateUserToTableView (User user) {
		int index = 0;
		int targetIndex = -1;
		for (User item : usersList) {
			if (user.getInteger("id").equals(item.getInteger("id"))) {
				targetIndex = index;
				break;
			}
			index++;
		}

		usersList.set(targetIndex, user);
		tableUsersView.getSelectionModel().clearAndSelect(targetIndex);
		tableUsersView.getFocusModel().focus(targetIndex);
		showUserInPane(user);
	}

	/**
	 * The "disabled" flag is passed straight to setDisable, so true disables the edit button.
	 * Callers pass true when nothing is selected and false when a book row is selected. The give
	 * and take buttons depend only on the book: a null book disables both; a taken book allows
	 * only take; a free book allows only give.
	 */
	public void setBooksButtonsBarActive (Boolean disabled, Book book) {
		btnToEditBook.setDisable(disabled);
		btnToRemoveBook.setDisable(true);

		// A null book covers both callers that found no row and callers that found an empty row.
		if (book == null) {
			btnToGiveBook.setDisable(true);
			btnToTakeBook.setDisable(true);
		}

		else if (book.getBoolean("taked")) {
			btnToGiveBook.setDisable(true);
			btnToTakeBook.setDisable(false);
		}

		else {
			btnToGiveBook.setDisable(false);
			btnToTakeBook.setDisable(true);
		}
	}

	/**
	 * Only the field is changed; callers that also want the pane and buttons in step call
	 * showBookInPane and setBooksButtonsBarActive themselves.
	 */
	public void setCurrentBook (Book book) {
		currentBook = book;
	}

}
