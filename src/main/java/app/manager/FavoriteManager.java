package app.manager;

public class FavoriteManager {
}
