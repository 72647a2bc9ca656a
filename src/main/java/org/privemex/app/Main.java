package org.privemex.app;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.javalite.activejdbc.connection_config.DBConfiguration;

/**
 * Start of the program: reads the database settings once and opens the login view in the single
 * main window.
 */
public class Main extends Application {

    /**
     * AppTest calls this directly with its own stage, so tests take the same start path as a user.
     */
    @Override
    public void start(Stage stage) {
        // Base.open() without arguments reads only what is loaded here
        DBConfiguration.loadConfiguration("/database.properties");

        // AppManager swaps the root of this scene, so its size is the main view's
        Scene scene = new Scene(new StackPane(), 1280, 720);
        stage.setScene(scene);

        AppManager appManager = new AppManager(scene, stage);
        appManager.showLoginView();

        // The window is shown after the login view is set, so the first frame already holds it.
        stage.show();
    }

    public static void main(String[] args) {
        launch(args);
    }
}
