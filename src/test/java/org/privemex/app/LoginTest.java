/*
 * Checks that a refused sign-in, first with empty fields and then with a wrong password, shows the
 * error message and keeps the login view.
 */
package org.privemex.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.testfx.api.FxAssert.verifyThat;
import static org.testfx.matcher.control.LabeledMatchers.hasText;

import org.junit.jupiter.api.Test;

class LoginTest extends AppTest {

    @Test
    void refusedSignInShowsMessageAndStaysOnLogin() {
        assertEquals("Библиотека | Аутентификация", stage.getTitle());

        clickOn("#btnSignIn");
        verifyThat("#labelFormMessage", hasText("логин или пароль введены не верно"));

        // The user name is the one signIn uses, so only the password differs.
        clickOn("#name").write("user");
        clickOn("#password").write("wrong");
        clickOn("#btnSignIn");
        verifyThat("#labelFormMessage", hasText("логин или пароль введены не верно"));
        assertEquals("Библиотека | Аутентификация", stage.getTitle());
    }
}
