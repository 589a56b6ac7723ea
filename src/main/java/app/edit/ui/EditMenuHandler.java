package app.edit.ui;

public class EditMenuHandler {
}
