package app.edit.data;

public class EditController {
}
