package app.model;

public class DoodleLine {
}
