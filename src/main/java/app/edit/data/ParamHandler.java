package app.edit.data;

public class ParamHandler {
}
