package app.player;

public class PlayerHost {
}
