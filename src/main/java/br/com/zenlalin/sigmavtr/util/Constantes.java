/*
 * Shared values for the integration between the vehicle app and its server: the server addresses,
 * the version markers, the string keys, the integer codes for operations, results and errors, the
 * field codes for the event list, the date patterns and the network retry settings. All members
 * are static and the class holds no logic. Most are final constants. The two address fields and
 * VERSAO_VIATURAS_MOBILE_SERVER are static but not final, so any code can change them while the
 * app runs.
 */
package br.com.zenlalin.sigmavtr.util;

/**
 * Constantes usadas na integração viaturas e servidor
 */

public class Constantes {

    /**
     * Public static and not final, so code anywhere in the app can swap which server address is in
     * effect.
     */
    public static String URL_ZENLALIN = "https://mobile.vendor.example/OSMobileServer/OSMobileServer";
    public static String URL_DEV_ZENLALIN = "http://qa.vendor.example:6060/OSMobileServer/OSMobileServer";

    /**
     * Has no initializer, so it stays null until some other code assigns it.
     */
    public static String VERSAO_VIATURAS_MOBILE_SERVER;
    public static final String VERSAO_SERVIDOR = "99300";
    public static final int MODULO = 2;
    public static final String VERSAO = "9.0.2.1";

    public static final String KEY_SIGMA_VIATURAS_MOBILE_SERVER = "KEY_SIGMA_VIATURAS_MOBILE_SERVER";
    public static final String KEY_CLIENT_URL = "KEY_CLIENT_URL";
    public static final String KEY_CLIENT = "KEY_CLIENT";
    public static final String KEY_TOMCAT_USER = "KEY_TOMCAT_USER";
    public static final String KEY_TOMCAT_PWD = "KEY_TOMCAT_PWD";
    public static final String KEY_SEGUE_ACTIVITY = "KEY_SEGUE_ACTIVITY";
    public static final String KEY_IMG_FILE = "KEY_IMG_FILE";
    public static final String KEY_LOGOUT = "KEY_LOGOUT";
    /**
     * These integer codes share one number space with the error codes below, so a value identifies
     * one case only where no two constants hold it. KEEP_ALIVE and STATUS_NO_LOCAL are both 3, so
     * a switch cannot list both as cases.
     */
    public static final int AUTENTICACAO_CLIENTE = 1;
    public static final int LISTA_EVENTOS_PENDENTES = 2;
    public static final int DETALHES_EVENTO = 4;
    public static final String ERROR_LOG_TAG = "ERROR";
    public static final int KEEP_ALIVE = 3;
    public static final int GET_CONFIGURACAO_LISTAGEM = 5;
    public static final int SALVAR_CONFIGURACAO_LISTAGEM = 6;
    public static final int INICIAR_DESLOCAMENTO = 7;
    public static final int GET_DESLOCAMENTO_EM_EXECUCAO = 8;
    public static final int ATUALIZAR_COORDENADAS = 14;
    public static final int CANCELAR_ATENDIMENTO = 15;
    public static final int SUCESSO = 16;
    public static final int FRASES_FECHAMENTO_EVENTO = 17;
    public static final int VERSION_UPDATE_NEEDED = 18;
    public static final int STATUS_NO_LOCAL = 3;
    public static final int CONEXAO_CANCELADA = 90;
    public static final int NAO_HA_DESLOCAMENTO_EM_EXECUCAO = 10;
    public static final int AUTENTICACAO_ZENLALIN = 11;
    public static final int NO_LOCAL = 12;
    public static final int ATENDIMENTO_CONCLUIDO = 13;

    //ERROS NOS MÉTODOS
    public static final int ERRO_CAMPO_OBRIGATORIO = 81;
    /**
     * The error codes run from 81 to 99. CONEXAO_CANCELADA (90) sits inside this range but is
     * declared above.
     */
    public static final int ERRO_AO_UPLOAD_IMAGEM = 82;
    public static final int ERRO_ATUALIZAR_COORDENADA_BLOQUEADO = 83;
    public static final int ERRO_NO_LOCAL_BLOQUEADO = 84;
    public static final int ERRO_EVENTO_BLOQUEADO = 85;
    public static final int ERRO_DESLOCAMENTO_ENCERRADO_PELO_OPERADOR = 86;
    public static final int ERRO_EVENTO_FECHADO = 87;
    public static final int ERRO_EVENTO_ALOCADO_A_OUTRA_VIATURA = 88;
    public static final int ERRO_DESLOCAMENTO_EM_ANDAMENTO = 89;
    public static final int ERRO_CONEXAO_HTTP = 91;
    public static final int ERRO_BANCO_DE_DADOS = 92;
    public static final int ERRO_CONEXAO_HTTP_DESAUTORIZADA = 93;
    public static final int ERRO_CODIFICACAO_NAO_SUPORTADA = 94;
    public static final int ERRO_COMUNICACAO = 95;
    public static final int ERRO_NAO_PERMITIDO_FECHAR_EVENTO_DESLOCAMENTO = 96;
    public static final int ERRO_GPS_COORDENADAS_INVALIDAS = 97;
    public static final int ERRO_SERVICO_NAO_SUPORTADO = 99;

    //CAMPOS TELA LISTA DE EVENTOS
    public static final short CONF_LISTAGEM_CODIGO_EVENTO = 0;
    /**
     * Short codes for the fields shown in the event list. The values are not contiguous: 5 is
     * skipped and the two date fields use 98 and 99.
     */
    public static final short CONF_LISTAGEM_CODIGO_CENTRAL = 1;
    public static final short CONF_LISTAGEM_CODIGO_PARTICAO = 2;
    public static final short CONF_LISTAGEM_ROTA = 3;
    public static final short CONF_LISTAGEM_BAIRRO = 4;
    public static final short CONF_LISTAGEM_PRIORIDADE = 6;
    public static final short CONF_LISTAGEM_DATA_RECEBIMENTO = 98;
    public static final short CONF_LISTAGEM_DATA_DESLOCAMENTO = 99;

    /**
     * HH is the 24-hour clock. The hh with aaa patterns use the 12-hour clock plus an AM/PM
     * marker, so 14:30 prints as 02:30 PM. English puts the month first and the other two put the
     * day first.
     */
    public static final String PATTERN_PORTUGUES = "dd/MM/yyyy HH:mm";
    public static final String LANGUAGE_ENGLISH = "English";
    public static final String PATTERN_ENGLISH = "MM/dd/yyyy hh:mm aaa";
    public static final String LANGUAGE_ESPANHOL = "español";
    public static final String PATTERN_ESPANHOL = "dd/MM/yyyy hh:mm aaa";
    //Padrão data e hora utilizado no banco de dados
    public static final String PATTERN_BD = "dd/MM/yyyy HH:mm";

    /**
     * If these three are passed to Volley's DefaultRetryPolicy, each retry adds the current
     * timeout times 2 to itself: 3000 ms, then 9000, 27000, 81000, 243000 and 729000 over the 5
     * retries.
     */
    public static final float VOLLEY_BACKOFF_MULT = 2f;
    public static final int VOLLEY_MAX_RETRIES = 5;
    public static final int VOLLEY_REQUEST_TIMEOUT = 3000;

    /**
     * A final compile-time constant, so switching it takes a rebuild rather than a runtime change.
     */
    public static final boolean PROFILE_DEV  = false;

}
