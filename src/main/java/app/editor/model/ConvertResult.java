package app.editor.model;

public class ConvertResult {
}
