package org.midedor.niceLife.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.midedor.niceLife.NiceLife;
import org.midedor.niceLife.models.TriviaQuestion;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/** Holds the Santa Bot questions of trivia.yml in the data folder. */
public class TriviaManager {

    private final NiceLife plugin;
    private final Random random = new Random();
    private final List<TriviaQuestion> questions = new ArrayList<>();

    public TriviaManager(NiceLife plugin) {
        this.plugin = plugin;
        load();
    }

    /** Reads trivia.yml again; each entry under "questions" has question, answers and correct. */
    public void load() {
        questions.clear();
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "trivia.yml"));
        ConfigurationSection section = yml.getConfigurationSection("questions");
        if (section == null) return;
        for (String key : section.getKeys(false)) {
            questions.add(new TriviaQuestion(section.getString(key + ".question"),
                    section.getStringList(key + ".answers"), section.getInt(key + ".correct")));
        }
    }

    /** A random question, or null when trivia.yml holds none. */
    public TriviaQuestion getRandomQuestion() {
        return questions.isEmpty() ? null : questions.get(random.nextInt(questions.size()));
    }

    public int getQuestionCount() { return questions.size(); }
}
