package app.model;

public class AeItem {
}
