package app.edit.ui;

public class ExportHelper {
}
