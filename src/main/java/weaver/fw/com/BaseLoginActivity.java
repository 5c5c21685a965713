package weaver.fw.com;

/** The base of the login screens: the program's base screen, under which login screens are grouped. */
public class BaseLoginActivity extends BaseActivity {
}
