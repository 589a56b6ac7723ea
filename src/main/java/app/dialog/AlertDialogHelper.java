package app.dialog;

public class AlertDialogHelper {
}
