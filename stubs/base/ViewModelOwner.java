package base;

import androidx.appcompat.app.AppCompatActivity;

/** Stands for androidx.appcompat.app.AppCompatActivity, which R8 merged into MainActivity. */
public class ViewModelOwner extends AppCompatActivity {
}
