package app.listener;

public class ZoomController {
}
