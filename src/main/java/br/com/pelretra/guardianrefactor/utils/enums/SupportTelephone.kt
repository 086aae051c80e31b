/*
 * Lists support phone contacts by city, each with its state name and acronym, phone text, a
 * highlight flag and a string resource for the assistance text. The companion sorts all entries
 * for display and derives an area code from the phone text. As declared, only SAO_JOSE is
 * highlighted and uses the main support text; every other entry uses the redirection text.
 */
package br.com.pelretra.guardianrefactor.utils.enums

import androidx.annotation.StringRes
import br.com.pelretra.guardianrefactor.R

/**
 * highlight is a var on enum singletons shared across the process, so setting it on a constant
 * changes what every later getAll call returns.
 */
enum class SupportTelephone(
    val stateAcronym: String,
    var highlight: Boolean,
    val state: String,
    val city: String,
    val phone: String,
    @StringRes val assistanceText: Int
) {
    /**
     * Sole entry with highlight true, so getAll puts it first while the flags stay as declared.
     */
    SAO_JOSE(
        stateAcronym = "SC",
        highlight = true,
        state = "Santa Catarina",
        city = "São José",
        phone = "(48) 0000-0001",
        assistanceText = R.string.telephone_list_main_support
    ),
    /**
     * From here the constants follow city name order, but getAll reorders them by state acronym,
     * which puts ARACAJU (SE) after BLUMENAU (SC).
     */
    ARACAJU(
        stateAcronym = "SE",
        highlight = false,
        state = "Sergipe",
        city = "Aracaju",
        phone = "(79) 0000-0002",
        assistanceText = R.string.telephone_list_redirection_main_support
    ),
    /**
     * First of six SP entries. sortedWith is stable and no key separates them, so getAll keeps
     * this declaration order: BAURU, CAMPINAS, RIBEIRAO_PRETO, SANTOS, SAO_JOSE_DO_CAMPOS,
     * SAO_PAULO.
     */
    BAURU(
        stateAcronym = "SP",
        highlight = false,
        state = "São Paulo",
        city = "Bauru",
        phone = "(14) 0000-0003",
        assistanceText = R.string.telephone_list_redirection_main_support
    ),
    BELEM(
        stateAcronym = "PA",
        highlight = false,
        state = "Pará",
        city = "Belém",
        phone = "(91) 0000-0004",
        assistanceText = R.string.telephone_list_redirection_main_support
    ),
    /**
     * One of two MG entries; it stays ahead of SANTA_RITA_DO_SAPUCAI after sorting because it is
     * declared first.
     */
    BELO_HORIZONTE(
        stateAcronym = "MG",
        highlight = false,
        state = "Minas Gerais",
        city = "Belo Horizonte",
        phone = "(31) 0000-0005",
        assistanceText = R.string.telephone_list_redirection_main_support
    ),
    /**
     * Shares SC with SAO_JOSE but not its highlight, so getAll places it among the other entries,
     * not next to SAO_JOSE.
     */
    BLUMENAU(
        stateAcronym = "SC",
        highlight = false,
        state = "Santa Catarina",
        city = "Blumenau",
        phone = "(47) 0000-0006",
        assistanceText = R.string.telephone_list_redirection_main_support
    ),
    BRASILIA(
        stateAcronym = "DF",
        highlight = false,
        state = "Distrito Federal",
        city = "Brasília",
        phone = "(61) 0000-0007",
        assistanceText = R.string.telephone_list_redirection_main_support
    ),
    CAMPINAS(
        stateAcronym = "SP",
        highlight = false,
        state = "São Paulo",
        city = "Campinas",
        phone = "(19) 0000-0008",
        assistanceText = R.string.telephone_list_redirection_main_support
    ),
    CAMPO_GRANDE(
        stateAcronym = "MS",
        highlight = false,
        state = "Mato Grosso do Sul",
        city = "Campo Grande",
        phone = "(67) 0000-0009",
        assistanceText = R.string.telephone_list_redirection_main_support
    ),
    CUIABA(
        stateAcronym = "MT",
        highlight = false,
        state = "Mato Grosso",
        city = "Cuiabá",
        phone = "(65) 0000-0010",
        assistanceText = R.string.telephone_list_redirection_main_support
    ),
    CURITIBA(
        stateAcronym = "PR",
        highlight = false,
        state = "Paraná",
        city = "Curitiba",
        phone = "(41) 0000-0011",
        assistanceText = R.string.telephone_list_redirection_main_support
    ),
    FORTALEZA(
        stateAcronym = "CE",
        highlight = false,
        state = "Ceará",
        city = "Fortaleza",
        phone = "(85) 0000-0012",
        assistanceText = R.string.telephone_list_redirection_main_support
    ),
    GOIANIA(
        stateAcronym = "GO",
        highlight = false,
        state = "Goiás",
        city = "Goiânia",
        phone = "(62) 0000-0013",
        assistanceText = R.string.telephone_list_redirection_main_support
    ),
    JOAO_PESSOA(
        stateAcronym = "PB",
        highlight = false,
        state = "Paraíba",
        city = "João Pessoa",
        phone = "(83) 0000-0014",
        assistanceText = R.string.telephone_list_redirection_main_support
    ),
    /**
     * AL is the lowest acronym, so this entry comes right after SAO_JOSE in getAll.
     */
    MACEIO(
        stateAcronym = "AL",
        highlight = false,
        state = "Alagoas",
        city = "Maceió",
        phone = "(82) 0000-0015",
        assistanceText = R.string.telephone_list_redirection_main_support
    ),
    MANAUS(
        stateAcronym = "AM",
        highlight = false,
        state = "Amazonas",
        city = "Manaus",
        phone = "(92) 0000-0016",
        assistanceText = R.string.telephone_list_redirection_main_support
    ),
    NATAL(
        stateAcronym = "RN",
        highlight = false,
        state = "Rio Grande do Norte",
        city = "Natal",
        phone = "(84) 0000-0017",
        assistanceText = R.string.telephone_list_redirection_main_support
    ),
    /**
     * TO is the highest acronym, so this entry is last in getAll.
     */
    PALMAS(
        stateAcronym = "TO",
        highlight = false,
        state = "Tocantins",
        city = "Palmas",
        phone = "(63) 0000-0018",
        assistanceText = R.string.telephone_list_redirection_main_support
    ),
    /**
     * Shares area code 51 with SANTA_CRUZ_DO_SUL, so getDDD returns the same value for both and
     * cannot identify a single entry.
     */
    PORTO_ALEGRE(
        stateAcronym = "RS",
        highlight = false,
        state = "Rio Grande do Sul",
        city = "Porto Alegre",
        phone = "(51) 0000-0019",
        assistanceText = R.string.telephone_list_redirection_main_support
    ),
    PORTO_VELHO(
        stateAcronym = "RO",
        highlight = false,
        state = "Rondônia",
        city = "Porto Velho",
        phone = "(69) 0000-0020",
        assistanceText = R.string.telephone_list_redirection_main_support
    ),
    RECIFE(
        stateAcronym = "PE",
        highlight = false,
        state = "Pernambuco",
        city = "Recife",
        phone = "(81) 0000-0021",
        assistanceText = R.string.telephone_list_redirection_main_support
    ),
    RIBEIRAO_PRETO(
        stateAcronym = "SP",
        highlight = false,
        state = "São Paulo",
        city = "Ribeirão Preto",
        phone = "(16) 0000-0022",
        assistanceText = R.string.telephone_list_redirection_main_support
    ),
    /**
     * state and city hold the same text here, so code must not expect them to differ.
     */
    RIO_DE_JANEIRO(
        stateAcronym = "RJ",
        highlight = false,
        state = "Rio de Janeiro",
        city = "Rio de Janeiro",
        phone = "(21) 0000-0023",
        assistanceText = R.string.telephone_list_redirection_main_support
    ),
    SALVADOR(
        stateAcronym = "BA",
        highlight = false,
        state = "Bahia",
        city = "Salvador",
        phone = "(71) 0000-0024",
        assistanceText = R.string.telephone_list_redirection_main_support
    ),
    SANTA_CRUZ_DO_SUL(
        stateAcronym = "RS",
        highlight = false,
        state = "Rio Grande do Sul",
        city = "Santa Cruz do Sul",
        phone = "(51) 0000-0025",
        assistanceText = R.string.telephone_list_redirection_main_support
    ),
    /**
     * Last of three RS entries; after sorting it follows PORTO_ALEGRE and SANTA_CRUZ_DO_SUL.
     */
    SANTA_MARIA(
        stateAcronym = "RS",
        highlight = false,
        state = "Rio Grande do Sul",
        city = "Santa Maria",
        phone = "(55) 0000-0026",
        assistanceText = R.string.telephone_list_redirection_main_support
    ),
    SANTA_RITA_DO_SAPUCAI(
        stateAcronym = "MG",
        highlight = false,
        state = "Minas Gerais",
        city = "Santa Rita do Sapucaí",
        phone = "(35) 0000-0027",
        assistanceText = R.string.telephone_list_redirection_main_support
    ),
    SANTOS(
        stateAcronym = "SP",
        highlight = false,
        state = "São Paulo",
        city = "Santos",
        phone = "(13) 0000-0028",
        assistanceText = R.string.telephone_list_redirection_main_support
    ),
    SAO_JOSE_DO_CAMPOS(
        stateAcronym = "SP",
        highlight = false,
        state = "São Paulo",
        city = "São José do Campos",
        phone = "(12) 0000-0029",
        assistanceText = R.string.telephone_list_redirection_main_support
    ),
    SAO_PAULO(
        stateAcronym = "SP",
        highlight = false,
        state = "São Paulo",
        city = "São Paulo",
        phone = "(11) 0000-0030",
        assistanceText = R.string.telephone_list_redirection_main_support
    ),
    VITORIA(
        stateAcronym = "ES",
        highlight = false,
        state = "Espírito Santo",
        city = "Vitória",
        phone = "(27) 0000-0031",
        assistanceText = R.string.telephone_list_redirection_main_support
    );

    /**
     * getDDD is a member extension of this companion, so callers need it imported from
     * SupportTelephone.Companion or a scope with the companion as receiver. It cuts the fixed
     * indices 1 to 3, so it relies on every phone starting with an opening parenthesis and two
     * digits: SAO_JOSE yields 48, and a phone under three characters makes substring throw.
     */
    companion object {
        /**
         * Sorts a fresh values() array into a new list: highlighted entries first, then by
         * assistanceText resource id, then by state acronym. With the flags as declared, the
         * resource id step never decides, since every non-highlighted entry shares one text. If
         * SAO_JOSE lost its highlight, its place would depend on which generated id is smaller.
         */
        fun getAll() = values().sortedWith(compareByDescending<SupportTelephone> { it.highlight }.thenBy { it.assistanceText }.thenBy { it.stateAcronym })

        // Area code: the two digits inside the leading parentheses
        fun SupportTelephone.getDDD() = this.phone.substring(1, 3)
    }
}
