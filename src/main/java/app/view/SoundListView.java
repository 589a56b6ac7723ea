package app.view;

public class SoundListView {
}
