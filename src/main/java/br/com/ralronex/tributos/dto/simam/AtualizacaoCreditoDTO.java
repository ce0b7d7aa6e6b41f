package br.com.ralronex.tributos.dto.simam;

public class AtualizacaoCreditoDTO {
}
