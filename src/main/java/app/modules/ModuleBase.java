package app.modules;

public class ModuleBase {
}
