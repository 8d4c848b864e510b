/*
 * Wires the clicks of a genre-picking dialog to an SCPanel. addGenreBtnListeners takes the dialog
 * from the DialogHandler, finds its 43 genre cards and gives each a listener that switches the
 * panel's spinner on and passes a fixed "soundcloud:genres:…" id to genrePicker. addFabListener
 * then tints two floating buttons, top and trending, as a pair of toggles and passes "top" or
 * "trending" to genreCategoryPicker. addGenreBtnListeners must run before addFabListener, since
 * only it sets the dialog field, and setSCPanel must be called before the first click.
 */
package sound.staxx.big.soundcloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.View;

import sound.staxx.big.accounts.DialogHandler;
import sound.staxx.big.panels.SCPanel;
import sound.staxx.big.soundpriority.R;

public class GenreController {
    /**
     * Set only by addGenreBtnListeners; addFabListener reads it to find the two buttons, so
     * calling addFabListener first fails with a NullPointerException.
     */
    private Dialog genreDialog;

    /**
     * Used to resolve the FAB tint and ripple colors and the snackbar action color.
     */
    private Activity activity;
    /**
     * Asked once per addGenreBtnListeners call for the dialog that holds every card and both
     * buttons.
     */
    private DialogHandler dialogHandler;
    private SCPanel scPanel;
    /**
     * Never changed by this class, so every card click passes true to progressSpinner; nothing
     * here turns the spinner off.
     */
    private boolean on = true;

    /**
     * Only stores its arguments; no views are looked up until addGenreBtnListeners runs.
     */
    public GenreController(Activity activity, DialogHandler dialogHandler) {
        this.activity = activity;
        this.dialogHandler = dialogHandler;
    }

    /**
     * The listeners read this field when clicked, not when registered, so it may be set after
     * addGenreBtnListeners as long as it is set before the first click.
     */
    public void setSCPanel(SCPanel scPanel) {
        this.scPanel = scPanel;
    }

    /**
     * Fetches the dialog once and binds every card in turn; calling it again replaces each card's
     * single click listener rather than adding a second one. If an id is missing from the dialog's
     * layout, findViewById returns null and the method throws at that card, leaving the later
     * cards unbound.
     */
    public void addGenreBtnListeners() {
        genreDialog = dialogHandler.getGenreDialog();
        // Example: a click on the all_music_genre card runs progressSpinner(true), then
        // genrePicker("soundcloud:genres:all-music"); every block below repeats this with its own
        // card and id.
        allMusic = genreDialog.findViewById(R.id.all_music_genre);
        allMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // progressSpinner is called before genrePicker, so the panel gets the spinner
                // request first.
                scPanel.progressSpinner(on);
                // The id string is passed unchanged; this class never builds or validates it.
                scPanel.genrePicker("soundcloud:genres:all-music");
            }
        });
        // This slug and all-music are the only two with a hyphen; the rest join words with no
        // separator.
        allAudio = genreDialog.findViewById(R.id.all_audio_genre);
        allAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:all-audio");
            }
        });
        // The layout id drops its underscores in the slug: alternative_rock_genre becomes
        // "alternativerock".
        alternativeRock = genreDialog.findViewById(R.id.alternative_rock_genre);
        alternativeRock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:alternativerock");
            }
        });
        // Ambient, like the other single-word genres, uses the same word in layout id and slug.
        ambient = genreDialog.findViewById(R.id.ambient_genre);
        ambient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:ambient");
            }
        });
        // Each listener is an anonymous class holding this controller, so it uses whichever
        // scPanel is set at click time.
        classical = genreDialog.findViewById(R.id.classical_genre);
        classical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:classical");
            }
        });
        // A repeated tap on the same card sends the same id again; nothing here ignores
        // duplicates.
        country = genreDialog.findViewById(R.id.country_genre);
        country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:country");
            }
        });
        // The slug joins dance and edm: "danceedm".
        danceEdm = genreDialog.findViewById(R.id.dance_edm_genre);
        danceEdm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:danceedm");
            }
        });
        // dance_hall_genre sends "dancehall" by the same joining rule.
        danceHall = genreDialog.findViewById(R.id.dance_hall_genre);
        danceHall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:dancehall");
            }
        });
        // deep_house_genre sends "deephouse".
        deepHouse = genreDialog.findViewById(R.id.deep_house_genre);
        deepHouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:deephouse");
            }
        });
        disco = genreDialog.findViewById(R.id.disco_genre);
        disco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:disco");
            }
        });
        // "drumbass" comes from drum_bass_genre by dropping the underscore.
        drumBass = genreDialog.findViewById(R.id.drum_bass_genre);
        drumBass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:drumbass");
            }
        });
        // Each layout id ends in _genre; the slug never includes that suffix.
        dubstep = genreDialog.findViewById(R.id.dubstep_genre);
        dubstep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:dubstep");
            }
        });
        electronic = genreDialog.findViewById(R.id.electronic_genre);
        electronic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:electronic");
            }
        });
        // Here the slug is longer than the layout id: folk_singer_genre sends
        // "folksingersongwriter", so slugs cannot be rebuilt from ids.
        folkSinger = genreDialog.findViewById(R.id.folk_singer_genre);
        folkSinger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:folksingersongwriter");
            }
        });
        // hip_hop_genre sends "hiphoprap", again adding a word the layout id lacks.
        hipHop = genreDialog.findViewById(R.id.hip_hop_genre);
        hipHop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:hiphoprap");
            }
        });
        // house and deephouse are separate ids; only the exact string chosen here reaches
        // genrePicker.
        house = genreDialog.findViewById(R.id.house_genre);
        house.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:house");
            }
        });
        indie = genreDialog.findViewById(R.id.indie_genre);
        indie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:indie");
            }
        });
        // The layout id is jazz_genre, yet the slug is "jazzblues".
        jazzBlues = genreDialog.findViewById(R.id.jazz_genre);
        jazzBlues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:jazzblues");
            }
        });
        latin = genreDialog.findViewById(R.id.latin_genre);
        latin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:latin");
            }
        });
        metal = genreDialog.findViewById(R.id.metal_genre);
        metal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:metal");
            }
        });
        piano = genreDialog.findViewById(R.id.piano_genre);
        piano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:piano");
            }
        });
        pop = genreDialog.findViewById(R.id.pop_genre);
        pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:pop");
            }
        });
        // rbsoul is written the same way in field, layout id and slug.
        rbsoul = genreDialog.findViewById(R.id.rbsoul_genre);
        rbsoul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:rbsoul");
            }
        });
        // reggae and reggaeton are separate cards; since "reggae" is a prefix of "reggaeton", each
        // full string must be kept exact.
        reggae = genreDialog.findViewById(R.id.reggae_genre);
        reggae.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:reggae");
            }
        });
        reggaeton = genreDialog.findViewById(R.id.reggaeton_genre);
        reggaeton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:reggaeton");
            }
        });
        // rock is distinct from "alternativerock"; the two cards send different full ids.
        rock = genreDialog.findViewById(R.id.rock_genre);
        rock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:rock");
            }
        });
        // sound_track_genre sends the joined slug "soundtrack".
        soundTrack = genreDialog.findViewById(R.id.sound_track_genre);
        soundTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:soundtrack");
            }
        });
        // Techno, trance and trap use their plain names as slugs.
        techno = genreDialog.findViewById(R.id.techno_genre);
        techno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:techno");
            }
        });
        trance = genreDialog.findViewById(R.id.trance_genre);
        trance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:trance");
            }
        });
        trap = genreDialog.findViewById(R.id.trap_genre);
        trap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:trap");
            }
        });
        // trip_hop_genre sends "triphop", stored in the field triphop.
        triphop = genreDialog.findViewById(R.id.trip_hop_genre);
        triphop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:triphop");
            }
        });
        // World is the 32nd card; the eleven below follow the same pattern with their own slugs.
        world = genreDialog.findViewById(R.id.world_genre);
        world.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:world");
            }
        });
        // audio_books_genre sends "audiobooks".
        audioBooks = genreDialog.findViewById(R.id.audio_books_genre);
        audioBooks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:audiobooks");
            }
        });
        // Lowercase single-word slug, like most of the cards after it.
        business = genreDialog.findViewById(R.id.business_genre);
        business.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:business");
            }
        });
        comedy = genreDialog.findViewById(R.id.comedy_genre);
        comedy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:comedy");
            }
        });
        entertainment = genreDialog.findViewById(R.id.entertainment_genre);
        entertainment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:entertainment");
            }
        });
        learning = genreDialog.findViewById(R.id.learning_genre);
        learning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:learning");
            }
        });
        // news_politics_genre sends "newspolitics".
        newsPolitics = genreDialog.findViewById(R.id.news_politics_genre);
        newsPolitics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:newspolitics");
            }
        });
        // religion_genre sends "religionspirituality", a slug longer than its layout id.
        religionSpirit = genreDialog.findViewById(R.id.religion_genre);
        religionSpirit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:religionspirituality");
            }
        });
        science = genreDialog.findViewById(R.id.science_genre);
        science.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:science");
            }
        });
        // sports_genre sends "sports"; the plural is kept.
        sports = genreDialog.findViewById(R.id.sports_genre);
        sports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:sports");
            }
        });
        // story_telling_genre sends "storytelling".
        storyTelling = genreDialog.findViewById(R.id.story_telling_genre);
        storyTelling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:storytelling");
            }
        });
        // technology is the 43rd and final card bound by this method.
        technology = genreDialog.findViewById(R.id.technology_genre);
        technology.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPanel.progressSpinner(on);
                scPanel.genrePicker("soundcloud:genres:technology");
            }
        });
    }

    /**
     * Static, so every GenreController shares these 43 fields; each addGenreBtnListeners call
     * overwrites them with the cards of the dialog it fetched, and they are read only right after
     * being set.
     */
    private static CardView allMusic;
    private static CardView allAudio;
    private static CardView alternativeRock;
    private static CardView ambient;
    private static CardView classical;
    private static CardView country;
    private static CardView danceEdm;
    private static CardView danceHall;
    private static CardView deepHouse;
    private static CardView disco;
    private static CardView drumBass;
    private static CardView dubstep;
    private static CardView electronic;
    private static CardView folkSinger;
    private static CardView hipHop;
    private static CardView house;
    private static CardView indie;
    private static CardView jazzBlues;
    private static CardView latin;
    private static CardView metal;
    private static CardView piano;
    private static CardView pop;
    private static CardView rbsoul;
    private static CardView reggae;
    private static CardView reggaeton;
    private static CardView rock;
    private static CardView soundTrack;
    private static CardView techno;
    private static CardView trance;
    private static CardView trap;
    private static CardView triphop;
    private static CardView world;
    private static CardView audioBooks;
    private static CardView business;
    private static CardView comedy;
    private static CardView entertainment;
    private static CardView learning;
    private static CardView newsPolitics;
    private static CardView religionSpirit;
    private static CardView science;
    private static CardView sports;
    private static CardView storyTelling;
    private static CardView technology;

    /**
     * Assigned in addFabListener; each button's listener reads both fields to retint the pair.
     */
    private FloatingActionButton topBtn;
    private FloatingActionButton trendingBtn;

    /**
     * Both buttons start white, so neither is highlighted until one is clicked; each click paints
     * the clicked button colorAccent and the other white, so after any click exactly one is
     * highlighted.
     */
    public void addFabListener() {
        topBtn = genreDialog.findViewById(R.id.top);
        trendingBtn = genreDialog.findViewById(R.id.trending);
        // Both buttons are reset to white each time this method runs, before any listener is
        // attached.
        trendingBtn.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.white)));
        trendingBtn.setRippleColor(activity.getResources().getColor(R.color.white));
        topBtn.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.white)));
        topBtn.setRippleColor(activity.getResources().getColor(R.color.white));
        // Unlike the cards, these buttons do not call progressSpinner; they only send a category.
        topBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Top takes the accent color and trending is reset in the same click, so the two
                // never both show the accent.
                topBtn.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.colorAccent)));
                topBtn.setRippleColor(activity.getResources().getColor(R.color.colorAccent));
                trendingBtn.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.white)));
                trendingBtn.setRippleColor(activity.getResources().getColor(R.color.white));
                scPanel.genreCategoryPicker("top");
                // The snackbar is anchored to the clicked button and shows "Top Hits" for
                // Snackbar.LENGTH_SHORT.
                Snackbar.make(v, "Top Hits", Snackbar.LENGTH_SHORT).setActionTextColor(ContextCompat.getColor(activity, R.color.success)).show();
            }
        });
        // Example: a click on top, then on trending, leaves top white and trending colorAccent,
        // and genreCategoryPicker has received "top" then "trending".
        trendingBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                trendingBtn.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.colorAccent)));
                trendingBtn.setRippleColor(activity.getResources().getColor(R.color.colorAccent));
                topBtn.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.white)));
                topBtn.setRippleColor(activity.getResources().getColor(R.color.white));
                scPanel.genreCategoryPicker("trending");
                // Shows "Trending" for Snackbar.LENGTH_SHORT after the category is sent.
                Snackbar.make(v, "Trending", Snackbar.LENGTH_SHORT).show();
            }
        });
    }
}
