package app.edit.data;

public class EditDataHelper {
}
