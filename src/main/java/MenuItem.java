/**
 * Holds one menu entry's label; MenuScreen.addItem creates and fills it.
 */
final class MenuItem
{
    MenuItem(MenuScreen menu)
    {

    }

    public String label;
}
