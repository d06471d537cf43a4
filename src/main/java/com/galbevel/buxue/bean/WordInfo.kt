/*
 * Holds a dictionary entry as nested holder classes, every field nullable, so each level must be
 * null-checked before use.
 */
package com.galbevel.buxue.bean

/**
 * A dictionary entry: meta.dict names the parts the entry holds (ec, blng_sents_part, syno,
 * rel_word, phrs, etym).
 */
class WordInfo {
    var meta: Meta? = null
    var base: Base? = null
    var ec: Ec? = null
    var blng_sents_part: SentsPart? = null
    var syno: Syno? = null
    var rel_word: RelWord? = null
    var phrs: Phrs? = null
    var etym: Etym? = null

    class Meta { var dict: List<String>? = null }
    class Base { var word: String? = null }
    class Ec {
        var am_audio_url: String? = null
        var en_audio_url: String? = null
        var am_ph: String? = null
        var en_ph: String? = null
        var parts: List<String>? = null
        /**
         * Other forms of the word, each as a name paired with the word.
         */
        var exchange: List<Exchange>? = null
    }
    /**
     * Shared by Ec.exchange and Rel.words: a label with the word it names.
     */
    class Exchange { var name: String? = null; var word: String? = null }
    class SentsPart { var sents: List<Sent>? = null }
    class Sent { var en: String? = null; var cn: String? = null }
    class Syno { var synos: List<Synos>? = null }
    /**
     * One group of synonyms: the part of speech, its translation and the synonym words.
     */
    class Synos { var pos: String? = null; var tran: String? = null; var ws: List<String>? = null }
    /**
     * A stem with its related words, grouped by part of speech.
     */
    class RelWord { var stem: String? = null; var rels: List<Rel>? = null }
    class Rel { var pos: String? = null; var words: List<Exchange>? = null }
    class Phrs { var phrs: List<Phr>? = null }
    class Phr { var headword: String? = null; var translation: String? = null }
    class Etym { var etyms: List<EtymItem>? = null }
    class EtymItem { var word: String? = null; var desc: String? = null }
}
